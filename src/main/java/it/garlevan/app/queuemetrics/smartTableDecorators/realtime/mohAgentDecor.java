/*
 * Shows a hold-music icon in an agent row when that agent's call is on hold. The agent value in
 * the cell is looked up in the C_AGENT column of rtCalls, and the icon appears if that row's
 * mohSince column is non-zero.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import static it.garlevan.app.queuemetrics.liveData.realtime.C_AGENT;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class mohAgentDecor extends InternationalizedDecor {

    /**
     * Ci serve l'array di RTC per sapere se stanno o meno mettendo in moh l'agente
     */
    private LTable rtCalls = new LTable();
    
    /**
     * Colonna di RTC con il mohSince
     */
    private int mohSinceTimeCol = 0;

    public mohAgentDecor(LTable rtCalls, int mohTimeCol) {
        this.rtCalls = rtCalls;
        this.mohSinceTimeCol = mohTimeCol;
    }
    
    public String decorate(LTable lt, int numRow, int numCol, String stWidth) throws TechException {
        String sTer = lt.getS(numRow, numCol);
        String mohIcon = "";
        
        // -1 means the agent has no row in rtCalls, which leaves the cell empty. Only the row this
        // lookup returns is checked.
        int agentRow = FA.valueExistsInColumnAtRow(rtCalls, C_AGENT, sTer);
        if (agentRow != -1) {
            // A zero or unparsable value counts as not on hold, assuming U.clng yields 0 for empty
            // text.
            long mohSince = U.clng(rtCalls.getS(agentRow, mohSinceTimeCol));
            if (mohSince != 0) {                
                mohIcon = IconLib.imgIcon("/img/icons_silk/music_flash.png", "MOH");
            }
        }
        return "<td class='stData' style='width: "+stWidth+";'>"+mohIcon+" </td>\n";
    }
}
