/*
 * Renders a table cell holding a QA icon whose link opens a popup that loads one QA form data
 * record, taken from the row.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Pesca il valore da un'altra colonna della tabella
 */

public class QAShowFormDataDecor  extends InternationalizedDecor {

    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        // The id always comes from column 14 of the row, whatever column is being decorated, and
        // is URL-encoded before it goes into the query string.
        String formDataId = lt.getS(row, 14);
        String stExtra = "QAENV_qaFormDataId=" + Str.urlencode(formDataId);

        String stImg = "<a href='javascript:openPopUpQaReact(\"./qm_qa_load.do?" + stExtra + "\");'>"
                + "<img border='0' src='../img/icons_silk/application_form_edit.png' width=16 height=16 title='QA'></a>";

        return
                "  <td class='stData' style='width: " + styleWidth + ";'>" + stImg + "</td>\n";
    }

}
