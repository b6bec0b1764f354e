/*
 * Renders an edit-button cell for a configuration table: the decorated column holds the record id,
 * and the button's verb is the prefix given at construction plus "_edit".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.cfg2;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

public class PtButtonModificaDecor implements TpfCellDecoratorInterface{

    final HtmlGenerator obH;
    final String stVerbPrefix;

    public PtButtonModificaDecor(HtmlGenerator obH, String stVerbPrefix) {
        this.obH = obH;
        this.stVerbPrefix = stVerbPrefix;
    }

    @Override
    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        String stUrlName = "../img/icons_silk/pencil.png";
        String stVerb = stVerbPrefix + "_edit";
        String stId = lt.getS(row, col);

        // Passes the verb and the row's id to the generator's image button; with prefix "pt" the
        // verb is "pt_edit".
        String stImg = obH.imgButton(stUrlName, "Edit", true, "", stVerb, stId);

        return
                "  <td class='stData' style='width: " + styleWidth + ";'>"
                + stImg + "</td>\n";
    }
}
