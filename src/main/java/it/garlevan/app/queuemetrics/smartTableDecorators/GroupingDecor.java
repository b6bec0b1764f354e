/*
 * Renders a centred table cell holding an expand icon link that calls the page's groupBy function
 * with a fixed method name and the row's key. The key is read from keyColumnIndex, not from the
 * decorated column.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.gridSmartTableDecorators.ButtonGridSmartTableDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 *
 * Class that performs a cell decoration with an expand button on a group
 *
 */
public class GroupingDecor implements TpfCellDecoratorInterface {

	private int keyColumnIndex;
	private String fullMethodName;

	public GroupingDecor(String fullMethodName, int keyColumnIndex) {
		this.fullMethodName = fullMethodName;
		this.keyColumnIndex = keyColumnIndex;
	}

	@Override
    public String decorate(LTable t, int row, int col, String width) throws TechException {

		// Escaped for the single-quoted JavaScript string it is placed in.
		String stKey = ButtonGridSmartTableDecor.jsStringContent(t.getS(row, keyColumnIndex));

		if ( stKey.equalsIgnoreCase("") ) {
			// A blank key becomes a regular-expression text that matches whitespace-only values.
			stKey = "^\\\\s*$";
		}

		String htmlRender =
				Str.str("<a class=\"uk-icon\" href=\"javascript:groupBy('", fullMethodName, "', '", stKey,
						"')\" uk-icon=\"icon: expand; ratio: 1\" />");

		return Str.str("  <td class='stData' style='width: ", width, ";' align=center> ",
				htmlRender, " </td>");
	}

};
