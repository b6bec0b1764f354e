/*
 * Renders an agent status light: red when the pause column is positive, otherwise yellow when the
 * agent appears in the calls table's agent column, otherwise grey when a log-on column is
 * configured and holds 0, and green in every other case. An empty agent code gives an empty cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import static it.garlevan.app.queuemetrics.liveData.realtime.A_PAUSESINCE;
import static it.garlevan.app.queuemetrics.liveData.realtime.C_AGENT;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class agentStatusDecor implements TpfCellDecoratorInterface {

    private     LTable ltCalls = new LTable ();
    private final int curPauseTstCol;
    private final int curLoggedOnTstCol;

    public agentStatusDecor ( LTable ltCalls ) {
        this.ltCalls = ltCalls;
        this.curPauseTstCol = A_PAUSESINCE;
        this.curLoggedOnTstCol = -1;
    }

    /**
     * Passing -1 as the log-on column disables the grey check; the one-argument constructor does
     * that and reads pauses from A_PAUSESINCE.
     */
    public agentStatusDecor ( LTable ltCalls, int curLoggedOnTstCol, int curPauseTstCol) {
        this.ltCalls = ltCalls;
        this.curPauseTstCol = curPauseTstCol;
        this.curLoggedOnTstCol = curLoggedOnTstCol;
    }

    @Override
    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        String stAlert = "icon_green.gif";
        String agentCode = lt.getS ( row, col );
        if ( agentCode.isEmpty() ) {
            return "  <td class='stData' style='width: " + styleWidth +
                    "; text-align: center;'></td>\n";
        }
        // grey if there is no log-on timestamp
        if ( curLoggedOnTstCol != -1 ) {
            long curLoggedOnTst = U.clng(lt.getS(row, curLoggedOnTstCol));
            if ( curLoggedOnTst == 0 ) {
                stAlert = "icon_grey.gif";
            }
        }
        // These checks run after the grey one and overwrite it, e.g. an agent with log-on 0 who
        // appears in a call is shown yellow, not grey.
        if (lt.getI(row, curPauseTstCol)> 0){
            stAlert = "icon_red.gif";
        } else if (FA.valueExistsInColumn( ltCalls, C_AGENT, agentCode)){
            stAlert = "icon_yellow.gif";
        }
        return "  <td class='stData' style='width: " + styleWidth + "; text-align: center;'><img src='../img/" + stAlert + "' width=8 height=15></td>\n";
    }
}
