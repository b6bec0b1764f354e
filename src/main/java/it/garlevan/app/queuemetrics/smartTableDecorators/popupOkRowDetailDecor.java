/*
 * Renders a search-icon cell whose link calls openPopUp with the row's index, e.g. openPopUp(3)
 * for row 3; no cell value of the row is read.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class popupOkRowDetailDecor implements TpfCellDecoratorInterface {

    @Override
    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        String stImg = "<A HREF=\"javascript:openPopUp(" + row + ");\"" +
                " uk-icon=\"search\"> </a> ";
        return
                "  <td class='stData' style='width: " + styleWidth + ";'>" + stImg + "</td>\n";
    }
}
