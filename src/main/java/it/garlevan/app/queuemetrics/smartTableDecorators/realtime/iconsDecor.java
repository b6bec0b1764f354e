/*
 * Renders the actions cell of a realtime row as a nested-list drop-down of icon links. decorate
 * clears ltAzioni, then aggiungiAzioniPossibili checks the constructor flags and the row values
 * and appends one row per available action through addAzione. decorate then turns each of those
 * rows into an li anchor. When nothing qualifies, the cell holds only &nbsp;. Row values are read
 * at fixed column indexes (0, 1, 2, 5, 6, 12) as well as numCol and colNomeCoda.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class iconsDecor implements TpfCellDecoratorInterface {

    /**
     * Agent table used to decode the VNC URL, the current terminal and the IM address from a
     * terminal id.
     */
    LTable ltAg = new LTable();
    LTitledTable lttQueues = null;
    boolean callsToo = false;
    boolean canSeeVnc = true;
    boolean canSeeCall = true;
    boolean qaToo = false;
    boolean chiudiChiam = false;
    boolean canSeeIM = false;
    int colNomeCoda = -1;
    


    /**
     * Working table with columns icon, title, link and target. It is rebuilt on each decorate
     * call, so actions from a previous row never carry over.
     */
    LTable ltAzioni = new LTable();
    
    /** Creates a new instance of iconsDecor */
    public iconsDecor(
        LTable ltAg,
        boolean callsToo,
        boolean canSeeVnc, 
        boolean canSeeCall,
        LTitledTable lttQueues,
        int colNomeCoda, 
        boolean qaToo, 
        boolean chiudiChiam, 
        boolean canSeeIM
        ) {
        this.ltAg = ltAg;
        this.callsToo = callsToo;
        this.canSeeVnc = canSeeVnc;
        this.canSeeCall = canSeeCall;
        this.lttQueues = lttQueues;
        this.colNomeCoda = colNomeCoda;
        this.qaToo = qaToo;
        this.chiudiChiam = chiudiChiam;
        this.canSeeIM = canSeeIM;
    }

    public String decorate(LTable lt, int numRow, int numCol, String stWidth) throws TechException {
        String actionSize = "16";


        // Must be reset before filling, because addAzione appends after the last existing row.
        ltAzioni = new LTable();
        aggiungiAzioniPossibili(lt, numRow, numCol);
        
        String sActions = "&nbsp;";
        if (ltAzioni.numRows()>0) {
            StringBuffer sb = new StringBuffer();
            
            sb.append("<ul class='jsddm'>").
                append("<li><img src='../img/icons_silk/wand.png' class='silk'>").append("<ul>");
                
            for (int k=0; k<ltAzioni.numRows(); k++) {
                String icon   = ltAzioni.getS(k,0);
                String descr  = ltAzioni.getS(k,1);
                String link   = ltAzioni.getS(k,2);
                String target = ltAzioni.getS(k,3);
                    
                // A target attribute is written only when the target is non-empty; of these
                // actions only VNC sets one ("_new").
                sb.append("<li>").append("<a href=\"").append(link).append("\"").append(target.length()>0?" target=\""+target+"\"":"").append(">")
                    .append("<img src=\"").append(icon).append("\" class='silk'> ")
                    .append(descr)
                    .append("</a></li>\n");
                    
            }
            
            sb.append("</ul>").append("</ul>");
            sActions = sb.toString();
        }
        
        
        // The cell width comes from actionSize, not from stWidth.
        return "  <td class='stData azioni' style='width: "+actionSize+";'>"+sActions+"</td>\n";
        
    }
    
    
    
    private void aggiungiAzioniPossibili(LTable lt, int numRow, int numCol) {
        
        String sTermId = lt.getS(numRow, numCol);
        // Column 12 holds the server. It is used here for the listen link and again below for QA
        // and close.
        String sServer = lt.getS(numRow, 12);

        // Anything not typed "outbound" is passed to the listen popup as "I".
        boolean outbound = logCodeLib.trovaTipoCoda(lt.getS(numRow, colNomeCoda), lttQueues).equalsIgnoreCase("outbound");

        // Icona per VNC
        if (canSeeVnc && FA.decodificaVncUrl(sTermId, ltAg).length() > 0) {
            // Offered only when the user may see VNC and the agent table gives a non-empty URL for
            // this terminal.
            addAzione("../img/icons_silk/monitor_go.png",
                      "VNC",
                      "qm_vnc.do?TPF_XPAR1="+Str.urlencode(sTermId),
                      "_new");
        }
        
        // Icona per monitoraggio
        if (callsToo && canSeeCall && FA.decodificaTerminaleCorr(sTermId, ltAg).length() > 0) {
            // Needs callsToo, canSeeCall and a non-empty current terminal for this terminal id.
            addAzione("../img/icons_silk/telephone.png",
                      "Monitor now",
                      "javascript:openPopUpListen('"+Str.urlencode(sTermId)+"', '"+Str.urlencode(sServer)+"', '" + (outbound?"O":"I") + "' )",
                      "");
        }

        // Icona per QA
        if (qaToo && lt.getS(numRow, 5).length() > 0) {
            // Column 12 (server) and column 1 (call id) form the linked id. QA is offered only
            // when column 5, the unique id, is non-empty.
            String linkedId = new QMUId(lt.getS(numRow,12), lt.getS(numRow,1)).getQMUId();
            // The caller in column 6 is passed through bonificaCallerPerQA before being
            // URL-encoded.
            String number = FA.bonificaCallerPerQA(lt.getS(numRow, 6));
            String queue = lt.getS(numRow, 0);
            String uniqueId = lt.getS(numRow, 5);
            String sTime = lt.getS(numRow, 2);
            addAzione("../img/icons_silk/application_form_edit.png",
                     "QA",
                     "javascript:openPopUpQA('"+Str.urlencode(uniqueId)+"', '"+Str.urlencode(linkedId)+"', '"+Str.urlencode(sTime)+"','"+Str.urlencode(queue)+"','"+Str.urlencode(number)+"')", ""
                    );
        }
        
        // Chiudere chiamate
        if (chiudiChiam) {
            // Same close page and parameters as the close-call action in callActionsDecor, opened
            // through openSmallPopUp.
            String closePopUp = "qm_close_call.do?C_S="+Str.urlencode(lt.getS(numRow, 12))+"&C_A="+Str.urlencode(lt.getS(numRow,1));
            addAzione("../img/icons_silk/cut_red.png",
                     "Close",
                     "javascript:openSmallPopUp('"+closePopUp+"')", "");
        }
        
        // Icona per IM
        if (canSeeIM) {
            // An empty address adds no entry; otherwise the link is an xmpp: URI to that address.
            String addr = FA.decodificaIndirizzoIM(sTermId, ltAg);
            if (addr.length()>0) {
                addAzione("../img/icons_silk/status_online.png",
                         "IM",
                         "xmpp:"+addr+"", "");
            }
        }
    }
    
    /**
     * Appends at index numRows, so actions keep the order in which they were added.
     */
    private void addAzione(String icon, String title, String action, String target) {
        int k = ltAzioni.numRows();
        ltAzioni.putS(k, 0, icon);
        ltAzioni.putS(k, 1, title);
        ltAzioni.putS(k, 2, action);
        ltAzioni.putS(k, 3, target);
    }
    
    
    
    
}
