package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * A SmartTable whose cells are form fields: each editable cell gets a field name and id made of
 * the table id, the row and the column, so the posted form can be read back cell by cell.
 */
public class GridSmartTable extends SmartTable {

	private final String tableId;

	public GridSmartTable(String tableId, LTable data, LDecoder dec) {
		super(data, dec);
		this.tableId = tableId;
	}

	/** The name and id of the form field of a cell, e.g. "GRID_3_2" for table GRID, row 3, column 2. */
	public String getItemsID(int row, int col) {
		return tableId + "_" + row + "_" + col;
	}
}
