/*
 * Wraps another PBX console and records each action in the syslog. Every action method first
 * forwards its arguments to the wrapped console and only then writes a log entry, so a call that
 * throws leaves no log line. setUp must run after create and before any action, because logging
 * uses the syslog and connection that only setUp assigns. The log helpers flatten the typed
 * arguments into up to three short strings plus an info string naming the PBX type, server and
 * page. The page also selects which numeric code the Action enum reports.
 */
package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/**
 * An S/L class that keeps track in the syslog of everything we do in a PBXConsole
 * 
 * 
 */
public class PBXConsoleSyslogProxy implements PBXConsole {

    /**
     * The wrapped console, set by create; every action and every type or feature query is
     * delegated to it.
     */
    PBXConsole cons = null;
    SysLog syslog = null;
    Connection conn = null;
    /**
     * Defaults to GENERIC, which both shows the page as "-" in the info string and selects the
     * generic syslog codes.
     */
    PlatformFactory.Page page = PlatformFactory.Page.GENERIC;

    /**
     * create leaves the syslog and connection null; only setUp fills them.
     */
    static public PBXConsoleSyslogProxy create(PBXConsole console, PlatformFactory.Page page) {
        PBXConsoleSyslogProxy ret = new PBXConsoleSyslogProxy();
        ret.cons = console;
        ret.page = page;
        return ret;
    }

    public PBXConsole getWrappedConsoleForTesting() {
        return cons;
    }

    public void setUp(LUser u, LProperties p, Connection conn) throws TechException {
        // Only the user is used here; the properties argument is ignored.
        this.syslog = SysLog.build(u, null, null);
        this.conn = conn;
    }

    /**
     * The PBX type is read from the wrapped console, so setting it on the proxy is rejected
     * outright.
     */
    public void setTypeOf(Platform.Pbx pbx) {
        throw new IllegalArgumentException("This action cannot be performed on a PBXConsoleSyslogProxy");
    }

    public Platform.Pbx getTypeOf() {
        return cons.getTypeOf();
    }

    public boolean isEnabled(Platform.PbxFeature feature) {
        return cons.isEnabled(feature);
    }

    public void login(PExtension to, PServer srv, PAgentCode code) throws UserException, TechException {
        cons.login(to, srv, code);
        log(Action.LOGIN, srv, code, to, "", "");
    }

    public void logout(PServer srv, PAgentCode code) throws UserException, TechException {
        cons.logout(srv, code);
        // Logout has no extension, so the agent text alone goes into the first field through the
        // plain String overload.
        log(Action.LOGOFF, srv, agentPart(code), "", "");
    }

    public void addMember(PExtension to, PServer srv, PAgentCode code, List<PQueue> queues) throws UserException, TechException {
        cons.addMember(to, srv, code, queues);
        log(Action.ADDMEMBER, srv, code, to, queuesString(queues), "");
    }

    public void removeMember(PExtension to, PServer srv, PAgentCode code, List<PQueue> queues) throws UserException, TechException {
        cons.removeMember(to, srv, code, queues);
        log(Action.REMOVEMEMBER, srv, code, to, queuesString(queues), "");
    }

    public void pause(PExtension to, PServer srv, PAgentCode code, PPause pausa) throws UserException, TechException {
        cons.pause(to, srv, code, pausa);
        log(Action.PAUSE, srv, code, to, "", "Code: " + pausa);
    }

    public void unpause(PExtension to, PServer srv, PAgentCode code) throws UserException, TechException {
        cons.unpause(to, srv, code);
        log(Action.UNPAUSE, srv, code, to, "", "");
    }

    public void callOutcome(PServer srv, PUnqId id, POutcome outcome) throws UserException, TechException {
        cons.callOutcome(srv, id, outcome);
        log(Action.OUTCOME, srv, id, "", "" + outcome);
    }

    public void addFeatureCode(PServer srv, PUnqId id, PCallFtr ftr) throws UserException, TechException {
        cons.addFeatureCode(srv, id, ftr);
        log(Action.ADD_FTR, srv, id, "", "" + ftr);
    }

    public void removeFeatureCode(PServer srv, PUnqId id, PCallFtr ftr) throws UserException, TechException {
        cons.removeFeatureCode(srv, id, ftr);
        log(Action.REM_FTR, srv, id, "", "" + ftr);
    }

    public void customDial(PExtension to, PServer srv, PQueue queue, PExtension dialThis) throws UserException, TechException {
        cons.customDial(to, srv, queue, dialThis);
        // For dial-outs, the first field is the calling extension's string form, the second is the
        // dialled target and the third is the queue.
        log(Action.DIALOUT, srv, to + "", "To:" + dialThis, queue + "");
    }

    public void sendText(PExtension to, PServer srv, PExtension dialThis, String text) throws UserException, TechException {
        cons.sendText(to, srv, dialThis, text);
        log(Action.SEND_SMS, srv, to + "", "To:" + dialThis, text);
    }

    public void softHangup(PExtension to, PServer srv, PUnqId uniqueId, PAgentCode code) throws UserException, TechException {
        cons.softHangup(to, srv, uniqueId, code);
        // Hang-up logs "Call:" plus the unique id first and the agent text second. Transfer below
        // puts the destination second and the agent third.
        log(Action.CALL_HANGUP, srv, uniqueId, agentPart(code), "");
    }

    public void transfer(PExtension to, PServer srv, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException {
        cons.transfer(to, srv, uniqueId, code, destination);
        log(Action.CALL_TRANSFER, srv, uniqueId, "To:" + destination, agentPart(code));
    }

    public void inboundMonitor(PBXConsole.SpyMode type, PExtension to, PServer srv, PAgentCode code, PExtension destination, PExtension ourExtension, PUnqId ourId, PQueue queue, String fname, PUnqId spiedUniqueId) throws UserException, TechException {
        cons.inboundMonitor(type, to, srv, code, destination, ourExtension, ourId, queue, fname, spiedUniqueId);
        log(Action.MON_CALL_INBOUND, srv, spiedUniqueId, "On:" + extensionPart(destination), "Mode:" + type + " Q:" + queue);
    }

    public void outboundMonitor(PBXConsole.SpyMode type, PExtension to, PServer srv, PAgentCode code, PExtension destination, PExtension ourExtension, PUnqId ourId, PQueue queue, String fname, PUnqId spiedUniqueId) throws UserException, TechException {
        cons.outboundMonitor(type, to, srv, code, destination, ourExtension, ourId, queue, fname, spiedUniqueId);
        log(Action.MON_CALL_OUTBOUND, srv, spiedUniqueId, "On:" + extensionPart(destination), "Mode:" + type + " Q:" + queue);
    }

    public void writeInfoVar(PServer server, PUnqId spiedUniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException {
        cons.writeInfoVar(server, spiedUniqueId, queue, varName, varValue);
        // The variable is logged as "name=value", built from the two ids.
        log(Action.SET_VAR, server, spiedUniqueId, Str.str(varName.getId(), "=", varValue.getId()), "");
    }

    /**
     * The info string becomes "<PBX type> <server or -> <page or ->" and is trimmed. For example,
     * a server with an empty id on the GENERIC page yields the type name followed by " - -".
     */
    private void log(Action act, PServer srv, String arg1, String arg2, String arg3) {
        String info = Str.str(
                cons.getTypeOf().name(), " ",
                srv.getServerId().isEmpty() ? "-" : srv.toString(), " ",
                page == PlatformFactory.Page.GENERIC ? "-" : page.name());
        syslog.logPlatform(this.conn, act.asCode(page), arg1, arg2, arg3, info.trim());
    }


    /**
     * Folds agent and extension into one field; for example, agent "101" and an empty extension
     * give "Ag:101" once trimmed.
     */
    private void log(Action act, PServer srv, PAgentCode code, PExtension to, String arg2, String arg3) {
        log(act, srv, agentAndExtension(code, to), arg2, arg3);

    }

    /**
     * Prefixes the call's unique id with "Call:" so that it fills the first field.
     */
    private void log(Action act, PServer srv, PUnqId uniqueId, String arg2, String arg3) {
        log(act, srv, "Call:" + uniqueId, arg2, arg3);
    }

    protected static String agentAndExtension(PAgentCode code, PExtension to) {
        return Str.str(agentPart(code), " ", extensionPart(to)).trim();
    }

    private static String agentPart(PAgentCode code) {
        // A null code or one with an empty id yields an empty string, so no bare "Ag:" label is
        // written.
        if (null == code || code.getId().isEmpty()) {
            return "";
        } else {
            return "Ag:" + code.getId();
        }
    }

    private static String extensionPart(PExtension to) {
        if (null == to || to.getId().isEmpty()) {
            return "";
        } else {
            return "Ext:" + to.getId();
        }
    }

    protected static String queuesString(List<PQueue> queues) {
        // Takes the list's toString and removes every "/UNKNOWN" substring from it.
        return queues.toString().replace("/UNKNOWN", "");
    }

    /**
     * Each action carries two syslog codes: one used on the REALTIME page and one for every other
     * page.
     */
    public static enum Action {

        LOGIN(2601, 2301),
        LOGOFF(2602, 2302),
        ADDMEMBER(2603, 2301),
        REMOVEMEMBER(2604, 2302),
        PAUSE(2605, 2303),
        UNPAUSE(2606, 2304),
        OUTCOME(2607, 2607),
        ADD_FTR(2608, 2608),
        REM_FTR(2609, 2609),
        DIALOUT(2610, 2610),
        SEND_SMS(2611, 2305),
        CALL_HANGUP(2612, 2401),
        CALL_TRANSFER(2613, 2402),
        MON_CALL_INBOUND(2614, 2614),
        MON_CALL_OUTBOUND(2615, 2615),
        SET_VAR(2616, 2616);
        final int genericSyslogCode;
        final int realtimeSyslogCode;

        private Action(int genericSyslogCode, int realtimeSyslogCode) {
            this.genericSyslogCode = genericSyslogCode;
            this.realtimeSyslogCode = realtimeSyslogCode;
        }

        public int asCode(PlatformFactory.Page page) {
            int res = genericSyslogCode;
            // REALTIME falls through into an empty default and so keeps the realtime code. For
            // example, LOGIN gives 2301 there and 2601 on any other page.
            switch (page) {
                case REALTIME:
                    res = realtimeSyslogCode;
                default:
                //for now, no differences
            }
            return res;
        }
    }
}
