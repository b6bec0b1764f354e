/*
 * Builds the startup data for the RT3 real-time wallboard client page. doRun reads the session's
 * context, decoder and user, and resolves which wallboard to show. It collects queues, agents,
 * queue options, the wallboard layout, data-block views and selected configuration properties into
 * an Rt3SystemSettings. It then stores that object and the translation table as JSON strings in
 * the context under "RT3_cfg" and "RT3_LanguageLabels" for the page to read. The static
 * getDettaglioCode overloads query code_possibili for a queue and the queues it is composed of.
 * loadRt3Wallboard reads a stored layout from rt3_wallboards, or builds a built-in one for the ids
 * -1 and -2.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.server.tpf.LoadAgentPageGwt;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.svc.reports.TpfLoadPageReports;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputBlock;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Block;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3View;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Widget;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the framework's processor interface; all per-request state lives in local variables
 * and the session context, and the only field is the logger.
 */
public class TpfLoadPageRt3 implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageRt3.class);    
    
    /** ***********************************************************************************************************
     * The "DO" part of the controller, when we enter the page that will
     * load the RT3 client.
     */
    
    @Override
    public void doRun(HttpServletRequest httpr, ServletContext ctx, Connection conn) throws 
                UserException, OptiLockException, TechException {
        
        // The session must already hold "TPF_CONTESTO", "TPF_DECODER" and "TPF_USER"; doRun calls
        // methods on all three without null checks.
        HttpSession sess = httpr.getSession();
        LContext ctxj = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser user = (LUser) sess.getAttribute("TPF_USER");

        // The wallboard id is resolved in order: WB_wallboardId, then TPF_XPAR1, then the user's
        // first available wallboard, then -2. For example, with both keys at 0 and no wallboards
        // for the user, the id becomes -2 and loadRt3Wallboard returns the single-widget layout.
        int wallboardId = ctxj.getI("WB_wallboardId");
        
        if (wallboardId == 0) {
            wallboardId = ctxj.getI("TPF_XPAR1");
        }
        
        if (wallboardId == 0) {
            // No wallboard? Let's take the first one the user has
            List<SvcListWallboards.WBEntry> possible = SvcListWallboards.loadPossibleWallboards(user, conn);
            if (possible.size() == 0) {
                wallboardId = -2; // Show wallboard with ONLY A CLOCK
            } else {
                wallboardId = possible.get(0).id;
            }
        }
        
        
        // set-up the essentials environmental data
        Rt3SystemSettings rt3e = new Rt3SystemSettings();
        rt3e.mode = "RT3";
        // Kiosk mode depends only on whether WB_wallboardMode is defined, not on its value; the
        // queue choice below does test for the value 1.
        rt3e.kioskMode = ctxj.defined("WB_wallboardMode");
        if (rt3e.kioskMode) {
            // Rebuilds the kiosk entry URL from the logon, password, queue list and wallboard id
            // held in the context, each URL-encoded so separators such as '&' inside a value do
            // not split the query string.
            rt3e.urlToRestartKiosk = "qm_wab2.do?user="+Str.urlencode(ctxj.getS("AUTH_logon"))+
                                        "&pass="+Str.urlencode(ctxj.getS("AUTH_password"))+
                                        "&queues="+Str.urlencode(ctxj.getS("CODA_queuesIn"))+
                                        "&wallboardId="+Str.urlencode(ctxj.getS("WB_wallboardId"));
        }
        rt3e.setupUser(user);
        
        // In wallboard mode 1 the queues come as a pipe-separated name string in WB_queues and go
        // through the String overload; otherwise the numeric queue id in CODA_input goes through
        // the int overload.
        if (ctxj.getI("WB_wallboardMode")==1) {
            rt3e.setQueues(getDettaglioCode(ctxj.getS("WB_queues"), conn, user));
        } else {
            rt3e.setQueues(getDettaglioCode(ctxj.getI("CODA_input"), conn, user));
        }
        
        // Put all the additional data needed
        rt3e.setAgents(ctxj.getLt("DATI_agenti"));
        // DATI_code must hold the full name, Asterisk name and numeric id in columns 0, 1 and 2;
        // setQueueOptions reads them by position.
        rt3e.setQueueOptions(ctxj.getLt("DATI_code"));
        // Throws TechException when a stored wallboard is missing or the user lacks its security
        // key, so the page fails before any JSON is written to the context.
        rt3e.wallboard = loadRt3Wallboard(conn, wallboardId, user);
        
        // Preconfigure forgui user
        LProperties props = FA.props(ctx);
        rt3e.baseQmUrl = FA.getPublicQmBaseUrl(httpr, props);
        // Falls back to "robot" when default.wallboard_kiosk_user is not set, matching the field
        // default in Rt3SystemSettings.
        rt3e.kioskUser = props.getS("default.wallboard_kiosk_user", "robot");
        
        // Get ALL data blocks
        rt3e.dataBlockViews = TpfLoadPageReports.preloadAvailableDataBlockViewsForUser(conn, user);
        
        // Put all the needed configurations
        Map<String, String> pm = new HashMap<>();
        // Only the properties copied into this map reach the client; each getS call supplies the
        // value used when the property is not configured, for example "*2" for default.atxfer.
        pm.put("default.queue_log_file", Props.defaultQueueLogFile(props));
        pm.put("cluster.servers", props.getS("cluster.servers",""));
        pm.put("platform.pbx", props.getS("platform.pbx", "CLASSIC"));
        
        // The hotdesking window is turned into a string by concatenation because the map holds
        // only strings.
        pm.put("default.hotdesking", ""+ Props.hotdeskingWindow(props));
        
        pm.put("default.wallboardphone.connection_recovery_max_interval", props.getS("default.wallboardphone.connection_recovery_max_interval","30"));
        pm.put("default.wallboardphone.connection_recovery_min_interval", props.getS("default.wallboardphone.connection_recovery_min_interval","2"));
        pm.put("default.wallboardphone.display_name", props.getS("default.wallboardphone.display_name",""));
        pm.put("default.wallboardphone.no_answer_timeout", props.getS("default.wallboardphone.no_answer_timeout","60"));
        pm.put("default.wallboardphone.password", props.getS("default.wallboardphone.password",""));
        pm.put("default.wallboardphone.username", props.getS("default.wallboardphone.username",""));
        pm.put("default.wallboardphone.server", props.getS("default.wallboardphone.server",""));
        pm.put("default.wallboardphone.iceservers", props.getS("default.wallboardphone.iceservers",""));
        pm.put("default.wallboardphone.websocketurl", props.getS("default.wallboardphone.websocketurl",""));
        pm.put("default.wallboardphone.register", props.getS("default.wallboardphone.register","true"));
        pm.put("default.wallboardphone.maxsessions", props.getS("default.wallboardphone.maxsessions","2"));
        pm.put("default.wallboardphone.autoanswer", props.getS("default.wallboardphone.autoanswer", "false"));
        
        pm.put("default.atxfer", props.getS("default.atxfer", "*2"));
        pm.put("default.atxferabort", props.getS("default.atxferabort", "*3"));
        pm.put("default.atxfercomplete", props.getS("default.atxfercomplete", "*4"));
        pm.put("default.atxferthreeway", props.getS("default.atxferthreeway", "*5"));
        pm.put("default.atxferswap", props.getS("default.atxferswap", "*6"));
        pm.put("default.blindxfer", props.getS("default.blindxfer", "##"));
        
        rt3e.configurationProperties = pm;
            
        // Set up RTL
        rt3e.ltr = FA.isLtrLanguage(dec);
        
        // Send the configuration and the l10n table to the UI as JSON
        ctxj.putS("RT3_cfg", BaseJsonService.toJson(rt3e));

        // The two extra "__dateformat_" keys are added to the same dictionary, so they travel to
        // the client together with the translated labels.
        Map<String,String> xdict = dec.getCompleteTranslation();

        // Let's setup decimal and thousands sep for JS
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(dec.getLocale());
        // Separators come from the decoder's locale; for Locale.US these are '.' for decimals and
        // ',' for grouping.
        xdict.put("__dateformat_decsep", ""+dfs.getDecimalSeparator());
        xdict.put("__dateformat_thosep", ""+dfs.getGroupingSeparator());
        ctxj.putS("RT3_LanguageLabels", BaseJsonService.toJson(xdict));
        
        // Set state to show ALL SUBQUEUES minimal data
        ctxj.putI("REALTIME_toggle_showAllSubqueues", 1);
    }

    /** *************************************************************************************
     * Utility class: the environment for the RT3 - basically, queues and agents
     * 
     */
    public static class Rt3SystemSettings extends LoadAgentPageGwt.GwtEnvironmentSetup {
       
        /**
         * Sets mode again after super(), so an RT3 object reports "RT3" even though doRun also
         * assigns it.
         */
        public Rt3SystemSettings() {
            super();
            this.mode = "RT3";
        }
        
        /**
         * All fields are public so BaseJsonService.toJson can serialize them into the RT3_cfg JSON
         * read by the client.
         */
        public boolean kioskMode = true;
        public String baseQmUrl = "";
        public String kioskUser="robot";
        public String urlToRestartKiosk = "";
        public boolean ltr = true;
        
        public OutputBlock queueSelected = null;
        public OutputBlock agentData = null;
        public List<Rt3QueueSettings> queueOptions = null;
        
        public Rt3Wallboard wallboard = null;
        
        public Map<String,String> configurationProperties = Collections.emptyMap();
        
        public List<DataBlockView> dataBlockViews = Collections.emptyList();
        
        /**
         * Wraps the queue table in an OutputBlock tagged with dispatchName "queueSelected",
         * unsorted and not localized, so it is labelled the same way as other data blocks sent to
         * the client.
         */
        private void setQueues(LTitledTable lt) {
            this.queueSelected = OutputBlock.fromLTitledTable(lt);
            Rt3Block ob = new Rt3Block();
            ob.dispatchName = "queueSelected";
            ob.isLocalized = false;
            ob.sortBy = "";
            ob.isAsc = false;
            queueSelected.setBlockInfo(ob);
        }
        
        /**
         * Same wrapping as setQueues, tagged "agentData", for the DATI_agenti table.
         */
        private void setAgents(LTable la) {
            this.agentData = OutputBlock.fromLTable(la);
            Rt3Block ob = new Rt3Block();
            ob.dispatchName = "agentData";
            ob.isLocalized = false;
            ob.sortBy = "";
            ob.isAsc = false;
            agentData.setBlockInfo(ob);
        }  
        
        /**
         * Each row becomes an Rt3QueueSettings with only name, Asterisk name and id filled in;
         * members, alarms and sla keep their defaults. An empty table yields an empty list, not
         * null.
         */
        private void setQueueOptions(LTable lt) {
            queueOptions = new ArrayList<>();
            for (int i=0; i<lt.numRows(); i++) {
                Rt3QueueSettings q = new Rt3QueueSettings();
                q.fullName = lt.getS(i,0);
                q.asteriskName = lt.getS(i,1);
                q.id = lt.getI(i,2);
                queueOptions.add(q);
            }
        }
    }
    
    /** *************************************************************************************
     * Describes a Queue
     */
    public static class Rt3QueueSettings implements Serializable {
        /**
         * A queue entry as sent to the client in queueOptions; alarm fields stay null until set.
         */
        public int id = 0;
        public String fullName = "";
        public String asteriskName = "";
        public List<String> knownMembers = new ArrayList<>();
        public Rt3AlarmsForQ alarmCallsInQ = null;
        public Rt3AlarmsForQ alarmAgentsOnCall = null;
        public Rt3AlarmsForQ alarmAgentsWaiting = null;
        public Rt3AlarmsForQ alarmAgentsPaused = null;
        public Rt3AlarmsForQ alarmCallWaitSec = null;
        public Rt3AlarmsForQ alarmCallTalkSec = null;
        public int sla = 0;
    }
    
    /**
     * Holds a yellow and a red value as strings, one pair per alarm kind in Rt3QueueSettings.
     */
    public static class Rt3AlarmsForQ implements Serializable {
        public String yellow = "";
        public String red = "";
    }
    
    /** ********************************************************************************************
     * Reads the configuration of the queues and loads it.
     * 
     * @param idCoda
     * @param conn
     * @param user
     * @return 
     */
    public static LTitledTable getDettaglioCode(int idCoda, Connection conn, LUser user) throws TechException {
        // pulito dai campi piu inutili :D

        String campi = "id_coda , nome_coda ,  LCASE(composizione_coda) AS composizione_coda, " +
                        " LCASE(agenti_membri) AS agenti_membri , " +
                        " LCASE(agenti_spilloff_1) AS agenti_spilloff_1 , " +
                        " LCASE(agenti_spilloff_2) AS agenti_spilloff_2 , " +
                        "wrapuptime , announcement_duration , visibility_key , q_direction , " +
                        "sl_calls_y , sl_calls_r , sl_ag_calls_y , sl_ag_calls_r , " +
                        "sl_ag_wait_y , sl_ag_wait_r , sl_ag_pause_y , sl_ag_pause_r , " +
                        "sl_waittime_y , sl_waittime_r , sl_talktime_y , sl_talktime_r ";
        // The int id is concatenated directly into the WHERE clause.
        String filtro = " id_coda = " + idCoda;
        
        // SqlCache.selectLtt_30s caches query results, so repeated loads with the same SQL can
        // reuse an earlier result.
        LTitledTable ltc = SqlCache.selectLtt_30s(conn, Str.str("SELECT ", campi, " FROM code_possibili WHERE ", filtro));
        
        // Row 0 is the requested queue; the LCASE in the column list means its composition and
        // agent columns arrive lower-cased.
        String cod = ltc.getS(0, "composizione_coda");
        
        // A blank composition returns a new empty table, so the caller gets no rows at all, not
        // even the queue's own row.
        if (cod.trim().isEmpty()) {
            return new LTitledTable(); // empty
        } 
        
        // Expands wildcards in the composition into concrete queue names, then writes them back
        // pipe-joined. For example, a composition that expands to q1 and q2 becomes "q1|q2" in row
        // 0, and the rows for q1 and q2 are then appended after it.
        List<String> auc = BasicSettings.espansioneWildcardNomiCodaAsList(conn, cod, user, null);
        ltc.putS(0, "composizione_coda", U.join(auc, "|"));
        ltc.concat(SqlCache.selectLtt_30s(conn, Str.str("SELECT ", campi, " FROM code_possibili WHERE ", SQL.clauseIn("composizione_coda",auc))));
        
        return ltc;
    }
    
    public static LTitledTable getDettaglioCode (String coda, Connection conn, LUser user) throws TechException {
        // pulito dai campi piu inutili :D

        String campi = "id_coda , nome_coda ,  LCASE(composizione_coda) AS composizione_coda, " +
                        " LCASE(agenti_membri) AS agenti_membri , " +
                        " LCASE(agenti_spilloff_1) AS agenti_spilloff_1 , " +
                        " LCASE(agenti_spilloff_2) AS agenti_spilloff_2 , " +
                        "wrapuptime , announcement_duration , visibility_key , q_direction , " +
                        "sl_calls_y , sl_calls_r , sl_ag_calls_y , sl_ag_calls_r , " +
                        "sl_ag_wait_y , sl_ag_wait_r , sl_ag_pause_y , sl_ag_pause_r , " +
                        "sl_waittime_y , sl_waittime_r , sl_talktime_y , sl_talktime_r ";
        // Builds an IN list from the pipe-separated names; for "q1|q2" the clause is
        // composizione_coda IN ("q1","q2").
        String filtro = " composizione_coda IN (";
        String[] aqo= coda.split("\\|");
        
        StringBuilder sb = new StringBuilder();
        sb.append(filtro);
        
        for (int i=0; i<aqo.length; i++) {
            if (i != 0) sb.append(",");
            // escape backslashes and quotes so queue names cannot break out of the literal
            sb.append("\""+aqo[i].replace("\\", "\\\\").replace("\"", "\\\"")+"\"");
        }
        sb.append(")");
        
        // First query: the rows whose composition exactly matches one of the requested names.
        LTitledTable ltc = SqlCache.selectLtt_30s(conn, Str.str("SELECT ", campi, " FROM code_possibili WHERE ", sb.toString()));
        
        // Second query: every composite queue (its composition contains '|') and any queue
        // composed as '*', to be filtered by their expanded members below.
        LTitledTable ltc_like
                = SqlCache.selectLtt_30s(conn, Str.str("SELECT ", campi, " FROM code_possibili WHERE composizione_coda LIKE '%|%' or composizione_coda = '*' "));
        
        // LOOP LIKE TABLE, IF NOT MATCHED DELETE
        for (int i = 0; i < ltc_like.numRows(); i++) {
            
            String like = ltc_like.getS(i, "composizione_coda");
            like = BasicSettings.espansioneWildcardNomiCodaAsString(conn, like, user);

            // Keeps a composite row only when its expanded queue set equals the requested set. The
            // i-- after deleteRow makes the loop re-read the row that moved into index i.
            if (!stringArrayCompare(aqo, like.split("\\|"))) {
                ltc_like.deleteRow(i);
                i--;
            }
        }
        // The result lists the matching composite queues first, followed by the exact-name rows.
        ltc_like.concat(ltc);
        
        return ltc_like;
    }
    
    /**
     * Returns true when both arrays have the same length and every entry of array1 occurs in
     * array2. Order is ignored, so {"a","b"} matches {"b","a"}; each entry is only checked for
     * presence, so {"a","a"} also matches {"a","b"}.
     */
    private static boolean stringArrayCompare (String[] array1, String[] array2) {
        if (array1.length != array2.length) {
            return false;
        } 
        for (String s1 : array1) {
            boolean found = false;
            for (String s2  : array2) {
                if (s1.equals(s2)) found = true;
            }
            if (found == false) return false;
        }
        return true;
    }
    
    /**
     * The ids -1 and -2 never reach the database: -1 gives the built-in demo layout and -2 gives
     * the single-clock layout.
     */
    private Rt3Wallboard loadRt3Wallboard(Connection conn, int wallboardId, LUser user) throws TechException {
        if (wallboardId == -1) {
            return dummyWallboard1();
        }
        
        if (wallboardId == -2) {
            return emptyWallboard();
        }
        
        LTitledTable ltt = SQL.selectLtt(conn, "select wallboard_id, title, description, seckey, as_json, is_public, sys_optilock from rt3_wallboards where wallboard_id = "+wallboardId);
        // A missing row or a security key the user does not hold both raise TechException, and
        // either one stops doRun.
        if (ltt.numRows()==0) throw new TechException("Cannot load wallboard #"+wallboardId);
        String seckey = ltt.getS(0,"seckey");
        String as_json = ltt.getS(0,"as_json");
        String sys_optilock = ltt.getS(0,"sys_optilock");
        
        if (user.hasKey(seckey) == false) throw new TechException("Wallboard #"+wallboardId+" cannot be displayed by user #"+user.getUserId());
        
        // After the JSON is parsed, the id and optilock are overwritten from the table row, so the
        // client always receives the stored row's values whatever the JSON itself contains.
        Rt3Wallboard rt3w = FA.fromJson(as_json, Rt3Wallboard.class);
        rt3w.wallboardId = wallboardId;
        rt3w.optilock = sys_optilock;
        return rt3w;
    }
    
    
    /**
     * Builds a fixed one-page layout with 7 columns, a 30-unit duration and 12 widgets, each
     * placed with setPos.
     */
    private Rt3Wallboard dummyWallboard1() {
        Rt3View rt3v1 = new Rt3View();
        rt3v1.columns = 7;
        rt3v1.duration=30;
        rt3v1.name="My Page 1";
        
        rt3v1.widgets.add(Rt3Widget.make("Today", "CL01").setPos(0, 0, 1, 1));
        rt3v1.widgets.add(Rt3Widget.make("Longest wait", "PC05").setPos(0, 1, 1, 1));
        rt3v1.widgets.add(Rt3Widget.make("Calls Offered", "IT01").setPos(0, 2, 1, 1));
        rt3v1.widgets.add(Rt3Widget.make("N Waiting", "PC01").setPos(0, 3, 1, 1));
        rt3v1.widgets.add(Rt3Widget.make("N Answered", "PC03").setPos(0, 4, 1, 1));
        rt3v1.widgets.add(Rt3Widget.make("% Lost", "PC07").setPos(0, 5, 1, 1));
        rt3v1.widgets.add(Rt3Widget.make("% Answered", "PC08").setPos(0, 6, 1, 1));
            
        rt3v1.widgets.add(Rt3Widget.make("My team", "TC01").setPos(1, 0, 6, 1));
        rt3v1.widgets.add(Rt3Widget.make("Agents ready", "PC09").setPos(1, 6, 1, 1));
        rt3v1.widgets.add(Rt3Widget.make("Agents on call", "PC06").setPos(2, 6, 1, 1));
            
        rt3v1.widgets.add(Rt3Widget.make("Insp RAWCALLS", "INSPECTOR", "preset", "RAWCALLS").setPos(2, 0, 3, 1));
        rt3v1.widgets.add(Rt3Widget.make("RAWDATA AgentsRaw", "TBL-RAWDATA", "table", "RealTimeDO.RtAgentsRaw").setPos(2,3,3,1));

        Rt3Wallboard rt3w = new Rt3Wallboard();
        rt3w.wallboardName = "F+ Supervisor";
        rt3w.pages.add(rt3v1);
        
        return rt3w;
    }
    
    /**
     * Builds a one-page layout with 6 columns whose only widget is CL01, titled "Today".
     */
    private Rt3Wallboard emptyWallboard() {
        Rt3View rt3v1 = new Rt3View();
        rt3v1.columns = 6;
        rt3v1.duration=30;
        rt3v1.name="First page";
        
        rt3v1.widgets.add(Rt3Widget.make("Today", "CL01").setPos(0, 0, 1, 1));
        
        Rt3Wallboard rt3w = new Rt3Wallboard();
        rt3w.wallboardName = "New wallboard";
        rt3w.pages.add(rt3v1);
        
        return rt3w;
    }
}
