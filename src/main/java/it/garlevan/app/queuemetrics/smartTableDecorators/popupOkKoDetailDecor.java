/*
 * Renders a search-icon cell that opens a timeline popup for one call, identified by a unique-find
 * code built from the row. The static factories choose which UniqueFind builder is used, for OK,
 * KO or IVR rows.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.callListen.UniqueFind;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Crea un link per mostrare una finestra sovrapposta con tutti i
 * dettagli di una record
 */

public class popupOkKoDetailDecor implements TpfCellDecoratorInterface {

    /**
     * Set only by the factories: 1 selects the OK code, 2 the KO code and 3 the IVR code; an
     * instance made with the plain constructor keeps 0.
     */
    int mode = 0;

    @Override
    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        // Stays "?" when mode matches none of the three builders, so the link still calls
        // timeline('?').
        String uniqueFindCode = "?";

        if (mode == 1) {
            uniqueFindCode = UniqueFind.buildUniqueFindCodeForOK(lt, row);
        } else if (mode == 2) {
            uniqueFindCode = UniqueFind.buildUniqueFindCodeForKO(lt, row);
        } else if (mode == 3) {
            uniqueFindCode = UniqueFind.buildUniqueFindCodeForIVR(lt, row);
        }

        String stImg = "<A HREF=\"javascript:timeline('" + uniqueFindCode + "');\" " +
                "  uk-icon=\"search\" ></a> ";
        return
                "  <td class='stData' style='width: " + styleWidth + ";'>" + stImg + "</td>\n";
    }

    public static popupOkKoDetailDecor buildOK() {
        popupOkKoDetailDecor ret = new popupOkKoDetailDecor();
        ret.mode = 1;
        return ret;
    }

    public static popupOkKoDetailDecor buildKO() {
        popupOkKoDetailDecor ret = new popupOkKoDetailDecor();
        ret.mode = 2;
        return ret;
    }

    public static popupOkKoDetailDecor buildIVR() {
        popupOkKoDetailDecor ret = new popupOkKoDetailDecor();
        ret.mode = 3;
        return ret;
    }
}
