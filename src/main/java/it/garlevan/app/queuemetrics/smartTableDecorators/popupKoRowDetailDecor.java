/*
 * Renders a search-icon cell whose link calls the page's openPopUpKo with the row index; the cell
 * contents and column are ignored.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class popupKoRowDetailDecor implements TpfCellDecoratorInterface {

	public popupKoRowDetailDecor() {
	}

	public String decorate(LTable t, int row, int col, String width) throws TechException {
		// The row is passed as a bare number, e.g. row 3 gives openPopUpKo(3);
		String icona = "<A HREF=\"javascript:openPopUpKo("+row+");\" uk-icon=\"search\"> </a> ";
		return "  <td class='stData' style='width: "+width+";'>"+icona+"</td>\n";
	}
};
