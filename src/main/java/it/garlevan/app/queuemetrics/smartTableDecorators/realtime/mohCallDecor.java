/*
 * Renders a call's hold-music state. While the call is on hold, it shows the icon and the time
 * elapsed since mohSince in green. Otherwise it shows the total hold time, or nothing when that
 * total is zero. Durations are formatted by dtl.getHMSduration from the inherited decorator.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class mohCallDecor extends InternationalizedDecor {
    
    private int mohTotalTimeCol = 0;
    private int mohSinceTimeCol = 0;
    
    
    /**
     * Creates a new instance of mohCallDecor.
     *
     * @param mohTotal Colonna con mohTotal
     * @param mohSince Colonna con mohSince
     */
    public mohCallDecor(int mohTotal, int mohSince) {
        this.mohSinceTimeCol = mohSince;
        this.mohTotalTimeCol = mohTotal;
    }
    
    
    public String decorate(LTable lt, int numRow, int numCol, String stWidth) throws TechException {
        String mohIcon = "";
        String stWaiting = "";

        long mohSince = U.clng(lt.getS(numRow, mohSinceTimeCol));
        if (mohSince != 0) {
            // mohSince is compared with the current time in seconds. For example, now = 1000100
            // and mohSince = 1000040 gives nSec = 60.
            int nSec = (int)((new Date().getTime() / 1000L) - mohSince);
            stWaiting = dtl.getHMSduration(nSec);
            mohIcon = IconLib.imgIcon("/img/icons_silk/music_flash.png", "MOH");
            return "<td class='stData' style='width: "+stWidth+";'>"+mohIcon+" <span style='color: green;'>"+stWaiting+"</span> </td>\n";
        } else {
            // Total hold time in seconds. For example, 90 is shown in hours-minutes-seconds form,
            // while 0 leaves the cell blank.
            int mohTot = U.cint(lt.getS(numRow, mohTotalTimeCol));
            stWaiting = mohTot == 0  ? "" : dtl.getHMSduration(mohTot);
            return "<td class='stData' style='width: "+stWidth+";'> "+stWaiting+" </td>\n";
            
        }        
    }
}
