/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LRow,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;

/**
 * One row of an LTable (as given by rows()). A row of an LTitledTable also answers by
 * column name.
 */
public class LRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LTable table;
	private final int row;

	public LRow(LTable table, int row) {
		this.table = table;
		this.row = row;
	}

	public String getS(int col) {
		return table.getS(row, col);
	}

	public int getI(int col) {
		return table.getI(row, col);
	}

	public String getS(String colName) {
		if (table instanceof LTitledTable) {
			return ((LTitledTable) table).getS(row, colName);
		}
		return "";
	}
}
