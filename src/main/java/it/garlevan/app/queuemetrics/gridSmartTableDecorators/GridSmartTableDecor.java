package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Base of the decorators of a GridSmartTable: they know the table, so their fields are named by
 * its item ids. The width is a bare number of pixels.
 */
public abstract class GridSmartTableDecor implements TpfCellDecoratorInterface {

	protected GridSmartTable smartTable;

	public GridSmartTableDecor(GridSmartTable smartTable) {
		this.smartTable = smartTable;
	}

	@Override
	public abstract String decorate(LTable lt, int row, int col, String width);

	/** A hidden field carrying the cell value, named like the cell's item. */
	protected String renderHiddenField(String value, int row, int col) {
		String itemsID = smartTable.getItemsID(row, col);
		return "<input type=\"hidden\" name=\"" + itemsID + "\" id=\"" + itemsID + "\" value=\"" + Str.safeHtml(value) + "\">";
	}
}
