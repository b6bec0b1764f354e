/*
 * Builds the action menu entries for each row of the realtime calls table. init stores the
 * context, the queue table and the callback-agent table, hands the user and agent table to the
 * base class, then registers actions that depend on the user's keys and on the PBX features the
 * console reports as enabled. Each call action is an anonymous ActionInfo whose renderAnchorTarget
 * builds an href calling a JavaScript function with values read from the current row. Queue
 * direction, looked up with logCodeLib.trovaTipoCoda in lttQueues, decides whether hangup,
 * transfer and listen links are emitted. init must run before rendering, since the anonymous
 * classes read the fields it sets.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import static it.garlevan.app.queuemetrics.liveData.realtime.A_AGENT;
import static it.garlevan.app.queuemetrics.liveData.realtime.A_CODE;
import static it.garlevan.app.queuemetrics.liveData.realtime.C_CALLID;
import static it.garlevan.app.queuemetrics.liveData.realtime.C_QUEUE;
import static it.garlevan.app.queuemetrics.liveData.realtime.C_SERVER;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

public class callActionsDecor extends baseActionsDecor {
    
    
    /**
     * Context given to init; it is read again when checking whether the user may close calls.
     */
    private LContext oC = null;
    private LTitledTable lttQueues = null;
    /**
     * Table from the context key "REALTIME_callbackAgents", used to turn a terminal id into an
     * agent id by matching A_AGENT and returning A_CODE.
     */
    private LTable calBackAgents = null;
    
    /**
     * Fields are set first, then the base init, then initActionsInfo, which reads the inherited oU
     * and actions and adds nothing if either is null. Returns this so construction and setup can
     * be chained.
     */
    public callActionsDecor init(LProperties oConfig, LUser oUser, LContext oContext, LTitledTable lttQueues) {
        this.oC = oContext;
        this.lttQueues = lttQueues;
        calBackAgents = oContext.getLt("REALTIME_callbackAgents");
        
        init(oUser, oC.getLt("DATI_agenti"));
        initActionsInfo(oConfig);
        
        return this;
    }
    
    private void initActionsInfo(LProperties oConfig) {

        boolean canSoftHangupCall = false;
        boolean canTransferCall = false;
        boolean canSpyInbound = false;
        boolean canSpyOutbound = false;
        
        try {
            // A TechException anywhere in this block is swallowed. Any flag not yet set stays
            // false, so the hangup, transfer and listen actions that need it are not offered. The
            // VNC, IM and close-call actions do not depend on these flags.
            PBXConsole pbxConsole=PlatformFactory.getPbxConsole(oU, oConfig, null, PlatformFactory.Page.REALTIME);
            canSoftHangupCall = pbxConsole.isEnabled(Platform.PbxFeature.SOFTHANGUP);
            canTransferCall = pbxConsole.isEnabled(Platform.PbxFeature.TRANSFER);
            canSpyInbound = pbxConsole.isEnabled(Platform.PbxFeature.SPY_INBOUND);
            canSpyOutbound = pbxConsole.isEnabled(Platform.PbxFeature.SPY_OUTBOUND);
        } catch (TechException ex) {
        }
        
        if ((oU == null) || (actions == null)) { return ; }
        // Both sections must exist or nothing is added. Section 0 takes the VNC and IM entries and
        // section 1 takes the per-call entries.
        if ((oU != null) && (actions != null) && (actions.get(ACTIONINFO_SECTION_0) != null) && (actions.get(ACTIONINFO_SECTION_1) != null)) {
            if (oU.hasKey("MON_VNC")) { actions.get(ACTIONINFO_SECTION_0).add(new VNCActionInfo());  }
            if (oU.hasKey("MON_IM"))  { actions.get(ACTIONINFO_SECTION_0).add(new IMActionInfo());   }
            if (BasicDO.possoChiudereChiamate(oU, oC))  {
                actions.get(ACTIONINFO_SECTION_1).add(new ActionInfo("openCallClosePopUp",
                                              "/img/icons_silk/cut_red.png",
                                              "rt_closecall", "rt_closecall_tt") {
                                              public String renderAnchorTarget(LTable ltTable, int numRow, int numCol) {
                    StringBuffer sb = new StringBuffer();
                    // The close page gets the row's server and call id, URL-encoded. For example,
                    // server s1 and call 123.4 yield
                    // href="javascript:fn('qm_close_call.do?C_S=s1&C_A=123.4')", where fn is
                    // jsFunction.
                    sb.append("href=\"javascript:").append(jsFunction).append("('qm_close_call.do?C_S=").append(Str.urlencode(ltTable.getS(numRow, C_SERVER))).append("&C_A=").append(Str.urlencode(ltTable.getS(numRow, C_CALLID))).append("')\"");
                    return sb.toString();
                }
            }
            );
            }                                       
            if (oU.hasKey("RT_HANGUPCALL")  && canSoftHangupCall) {
                actions.get(ACTIONINFO_SECTION_1).add(new ActionInfo("softHangupCall",
                                                  "/img/icons_silk/phone_delete.png",
                                                  "rt_hangupcall", "rt_hangupcall_tt") {
                    public String renderAnchorTarget(LTable ltTable, int numRow, int numCol) {
                        // The decorated cell holds the terminal id.
                        String sTermId = ltTable.getS(numRow, numCol);
                        // Server and call id are combined into one QMUId string passed to the
                        // script.
                        String sCallid = new QMUId(ltTable.getS(numRow, C_SERVER), ltTable.getS(numRow, C_CALLID)).getQMUId();
                        // The agent is found by looking the terminal up in calBackAgents, and
                        // purgeSlash is applied to the result.
                        String sAgentId = purgeSlash(FA.decodificaDaLTable(sTermId, calBackAgents, A_AGENT, A_CODE, false));
                        
                        StringBuffer sb = new StringBuffer();
                        // Only inbound queues get a link. Outbound queues, or queues whose type is
                        // not found, return an empty string, so no anchor target is rendered.
                        if (isInboundQueue(ltTable, numRow, C_QUEUE)) {
                        sb.append("href=\"javascript:").append(jsFunction).append("('")
                        .append(Str.urlencode(sTermId)).append("', '")
                        .append(Str.urlencode(sCallid)).append("', '")
                        .append(Str.urlencode(sAgentId)).append("' )\"");
                        }
                        return sb.toString();
                    }
                }
                );
            }
            
            
            if (oU.hasKey("RT_TRANSFERCALL") && canTransferCall) {
            
                    actions.get(ACTIONINFO_SECTION_1).add(new ActionInfo("transferCall",
                                                    "/img/icons_silk/phone_go.png",
                                                    "rt_transfercall", "rt_transfercall_tt") {
                        public String renderAnchorTarget(LTable ltTable, int numRow, int numCol) {
                            String sTermId = ltTable.getS(numRow, numCol);
                            String sCallid = new QMUId(ltTable.getS(numRow, C_SERVER), ltTable.getS(numRow, C_CALLID)).getQMUId();
                            String sAgentId = purgeSlash(FA.decodificaDaLTable(sTermId, calBackAgents, A_AGENT, A_CODE, false));
                            
                            StringBuffer sb = new StringBuffer();
                            // Same inbound-only rule as hangup. The three arguments are terminal,
                            // QMUId and agent, in that order.
                            if (isInboundQueue(ltTable, numRow, C_QUEUE)) {
                                sb.append("href=\"javascript:").append(jsFunction).append("('")
                                .append(Str.urlencode(sTermId)).append("', '")
                                .append(Str.urlencode(sCallid)).append("', '")
                                .append(Str.urlencode(sAgentId)).append("' )\"");
                            }
                            return sb.toString();
                        }   
                    }
                    );
            }
                                                            
            // Final copies are needed because the anonymous class below captures them, and the
            // original locals are reassigned inside the try block.
            final boolean xSpyInbound = canSpyInbound;
            final boolean xSpyOutbound = canSpyOutbound;
            // Any one of the three monitor keys is enough, as long as at least one spy direction
            // is enabled.
            if ((oU.hasKey("MON_AUDIO") || oU.hasKey("MON_WHISPER")|| oU.hasKey("MON_BARGE")) && (canSpyInbound || canSpyOutbound)) {
                actions.get(ACTIONINFO_SECTION_1).add(new ActionInfo("openPopUpListen",
                                                  "/img/icons_silk/telephone.png",
                                                  "rt_monitor", "rt_monitor_tt") {
                    public String renderAnchorTarget(LTable ltTable, int numRow, int numCol) {
                        String sQname  = ltTable.getS(numRow, C_QUEUE);
                        String sTermId = ltTable.getS(numRow, numCol);
                        String sServer = ltTable.getS(numRow, C_SERVER);
                        // Anything other than "outbound", including an empty type, is treated as
                        // inbound and passed as "I".
                        boolean outbound = logCodeLib.trovaTipoCoda(sQname, lttQueues).equalsIgnoreCase("outbound");
                        
                        StringBuilder sb = new StringBuilder();
                        // The link is emitted only when the call's direction has spying enabled.
                        // For example, an outbound queue with only SPY_INBOUND enabled gets the
                        // alert link instead.
                        if ((outbound && xSpyOutbound) || (!outbound && xSpyInbound)) {
                            sb.append("href=\"javascript:").append(jsFunction).append("('").append(Str.urlencode(sTermId))
                            .append("', '").append(Str.urlencode(sServer)).append("', '")
                            .append((outbound ? "O" : "I")).append("' )\"");
                        } else {
                            sb.append("href=\"javascript:window.alert('ChanSpy feature not supported on this call')\"");
                        }
                        
                        return sb.toString();
                    }
                }
                );
            }
        }
        
        
    }
    
    /**
     * Case-insensitive match on "inbound". An unknown queue gives false.
     */
    private boolean isInboundQueue(LTable ltCalls, int rowCall, int colQueue) {
        return logCodeLib.trovaTipoCoda(ltCalls.getS(rowCall, colQueue), lttQueues).equalsIgnoreCase("inbound");
    }
    
}
