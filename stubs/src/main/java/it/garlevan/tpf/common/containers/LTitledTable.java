/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LTitledTable,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * An LTable whose columns also have names (as a query returns them). Writing to a column
 * name not yet known adds that column.
 */
public class LTitledTable extends LTable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> colonne = new ArrayList<>();

	public LTitledTable() {
	}

	public void setColumnNames(List<String> names) {
		colonne = new ArrayList<>(names);
	}

	/** The column index of a name, or -1. */
	public int getColumnIndex(String colName) {
		return colonne.indexOf(colName);
	}

	public String getColumnName(int col) {
		return (col >= 0 && col < colonne.size()) ? colonne.get(col) : "";
	}

	@Override
	public int nCols() {
		return Math.max(colonne.size(), super.nCols());
	}

	private int colonnaPer(String colName) {
		int c = colonne.indexOf(colName);
		if (c < 0) {
			colonne.add(colName);
			c = colonne.size() - 1;
		}
		return c;
	}

	public String getS(int row, String colName) {
		int c = getColumnIndex(colName);
		return (c < 0) ? "" : getS(row, c);
	}

	public int getI(int row, String colName) {
		return parseInt(getS(row, colName));
	}

	public void putS(int row, String colName, String v) {
		putS(row, colonnaPer(colName), v);
	}

	public void putI(int row, String colName, int v) {
		putI(row, colonnaPer(colName), v);
	}

	/** All the values of one column, row by row. */
	public List<String> getColumnS(String colName) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < numRows(); i++) {
			l.add(getS(i, colName));
		}
		return l;
	}

	/** Appends the rows of another titled table, matching the columns by name. */
	public void concat(LTitledTable other) {
		int base = numRows();
		for (int i = 0; i < other.numRows(); i++) {
			for (int j = 0; j < other.nCols(); j++) {
				String name = other.getColumnName(j);
				Object v = other.getObject(i, j);
				if (name.isEmpty()) {
					putObject(base + i, j, v);
				} else {
					putObject(base + i, colonnaPer(name), v);
				}
			}
			if (other.nCols() == 0) {
				putObject(base + i, 0, null);
			}
		}
	}
}
