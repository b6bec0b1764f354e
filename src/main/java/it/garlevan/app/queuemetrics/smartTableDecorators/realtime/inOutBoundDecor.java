/*
 * Fills a centered cell with an image chosen by queue direction. The cell's queue name is looked
 * up in lttQueues and the type found replaces "#DIR#" in stImageBase. For example, the template
 * "<img src='#DIR#.png'>" with type "inbound" gives "<img src='inbound.png'>".
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * Decoratore che mette un'immagine per le chiamate in/out
 */
public class inOutBoundDecor implements TpfCellDecoratorInterface {
    
    String stImageBase = "";
    LTable lttQueues = null;
    
    
    
    /** Creates a new instance of inOutBoundDecor */
    public inOutBoundDecor(String stImageBase, LTable lttQueues) {
        this.stImageBase = stImageBase;
        this.lttQueues = lttQueues;
    }
    
    
    public String decorate(LTable lt, int numRow, int numCol, String stWidth) throws TechException {
        String sCoda = lt.getS(numRow, numCol);
        String inout = logCodeLib.trovaTipoCoda(sCoda, lttQueues);
        String sRet = "";
        
        // If the queue type is not found, the cell is left empty.
        if (inout.length() > 0) {
            sRet = U.subst(stImageBase, "#DIR#", inout);
        }
        
        return "  <td class='stData' style='width: "+stWidth+"; text-align: center;'> "+sRet+" </td>\n";
    }
}
