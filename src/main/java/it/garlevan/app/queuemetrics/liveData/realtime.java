/*
 * Rebuilds the live state of the call center by replaying the period's queue_log rows in order
 * through two maps: live calls keyed by call id, and logged-on agents keyed by lower-cased agent
 * code. Each verb opens, changes or closes an entry. A closed call becomes a row of ltOK or ltKO,
 * and a closed agent session becomes a row of ltAgenti. After the replay, the surviving entries
 * are turned into the calls, agents and per-queue tables, with times as epoch seconds plus
 * HH:mm:ss or duration text. doRun only checks the session user and then calls analizza, which
 * does all the work.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.backend.QmTracker;
import ch.garlevan.app.queuemetrics.reports.live.Presentialist;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler.QlogRow;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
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
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The realtime analysis: reads today's queue_log rows (or the last AGAW_lookback minutes) of the
 * partition (CODA_file, else default.queue_log_file) through the queue_log cache, and works out
 * the calls waiting and in talk, the agents logged on (with their queues, pause and call) and the
 * calls that ended. It leaves in the context:
 * <ul>
 * <li>REALTIME_calls: the live calls (columns C_*);</li>
 * <li>REALTIME_callbackAgents: the agents logged on (columns A_*; A_PAUSES holds the Pauses the
 * agent has finished in the session);</li>
 * <li>REALTIME_queueStats: one row per queue (columns S_*); REALTIME_status: label key, value;</li>
 * <li>REALTIME_ltQueues: the queues (name, code, id, direction, visibility key, members);
 * DATI_agenti: the agents, as caricaDatiIniziali loads them;</li>
 * <li>CODA_ltOK (only with AGAW_keep_ltOK = 1), CODA_ltKO, CODA_ltAgenti: the calls answered,
 * the calls lost and the agent sessions that ended in the period (CODA_ltAgenti: agent, logon,
 * logoff, extension, column 9 the session's Pauses);</li>
 * <li>AGAW_dataDa, AGAW_dataA (epoch seconds), REALTIME_dataOra, REALTIME_reload_time,
 * REALTIME_includedCodeName.</li>
 * </ul>
 * Only the queues of CODA_queuesIn (codes separated by '|') are analysed; with none, every queue
 * the user may see. The state found is also kept in the Presentialist.
 */
public class realtime implements TpfProcessorInterface
{
	// REALTIME_calls
	public static final int C_QUEUE = 0, C_CALLID = 1, C_ENTER = 2, C_CONNECT = 3, C_WAIT = 4, C_AGENT = 5,
			C_CALLER = 6, C_TALK = 7, C_MOHSINCE = 8, C_MOHTOTAL = 9, C_QUEUENAME = 10, C_AGENTNAME = 11,
			C_SERVER = 12, C_POSITION = 13, C_ENTER_TXT = 14, C_WAIT_TXT = 15, C_TALK_TXT = 16;
	// REALTIME_callbackAgents
	public static final int A_SERVER = 0, A_AGENT = 1, A_LOGON = 2, A_CODE = 3, A_EXT = 4, A_PAUSECODE = 5,
			A_PAUSESINCE = 6, A_QUEUES = 7, A_CALLID = 8, A_CALLER = 9, A_PAUSES = 10, A_NAME = 11,
			A_LOGON_TXT = 12, A_PAUSE_TXT = 13, A_CALLQUEUE = 14, A_TALK_TXT = 15;
	// REALTIME_queueStats
	public static final int S_NAME = 0, S_CODE = 1, S_ID = 2, S_DIRECTION = 3, S_AGENTS = 4, S_PAUSED = 5,
			S_BUSY = 6, S_WAITING = 7, S_TALKING = 8, S_MAXWAIT_TXT = 9;

	/**
	 * Column names for positions 0 to 13 of REALTIME_calls, in the order of C_QUEUE to C_POSITION;
	 * the three text columns have no name. They are passed with ltCalls to the Presentialist.
	 */
	public static final String[] CALL_COLS = { "queue", "callId", "enter", "connect", "wait", "agent", "caller", "talk",
			"mohSince", "mohTotal", "queueName", "agentName", "server", "position" };
	/**
	 * Entry 10 is null: it is the position of A_PAUSES, which holds a Pauses object rather than
	 * text. Columns after A_NAME have no name.
	 */
	public static final String[] AGENT_COLS = { "server", "agent", "logon", "agentCode", "extension", "pauseCode",
			"pauseSince", "queues", "callId", "caller", null, "name" };

	/**
	 * One call between its ENTERQUEUE and its closing verb. Times are epoch seconds; connect 0
	 * means still waiting, and mohSince 0 means not on hold.
	 */
	private static class LiveCall {
		String queue, callId, caller = "", agent = "", position = "";
		int enter, connect = 0, mohSince = 0, mohTotal = 0;
	}

	/**
	 * byLogin is set by an explicit login verb, and it keeps the agent logged on when its last
	 * queue is removed. pauseSince 0 means not paused. pauses collects the pauses already ended in
	 * the session.
	 */
	private static class LiveAgent {
		String agent, ext = "", pauseCode = "";
		int logon, pauseSince = 0;
		boolean byLogin = false;
		Set<String> queues = new LinkedHashSet<String>();
		Pauses pauses = new Pauses();
	}

	/**
	 * Without a logged-on user, only SYS_DESTINAZIONE is set to NOAUTH and no analysis runs.
	 */
	@Override
	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn)
			throws UserException, OptiLockException, TechException
	{
		HttpSession oS = oRequest.getSession();
		LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder) oS.getAttribute("TPF_DECODER");
		LUser oU = (LUser) oS.getAttribute("TPF_USER");
		if (oU == null || !oU.userLoggedOn()) {
			oC.putS("SYS_DESTINAZIONE", "NOAUTH");
			return;
		}
		analizza(oC, oDec, oU, FA.props(oServlet), oConn);
	}

	public void analizza(LContext oC, LDecoder oDec, LUser oU, LProperties props, Connection conn) throws TechException
	{
		long t0 = System.currentTimeMillis();
		// now is whole epoch seconds, and it is the end of the fetched period and the reference
		// for every wait, talk and pause duration below.
		int now = (int) (t0 / 1000L);
		int from;
		// With AGAW_lookback 30, from = now - 1800. Otherwise the period starts at midnight of
		// today in the JVM's default time zone.
		if (oC.getI("AGAW_lookback") > 0) {
			from = now - oC.getI("AGAW_lookback") * 60;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			from = (int) (cal.getTimeInMillis() / 1000L);
		}
		String partition = oC.getS("CODA_file").trim();
		// With CODA_file empty and no property set, the partition is "sql:P001", which becomes
		// "P001" once the prefix is dropped.
		if (partition.isEmpty()) partition = props.getS("default.queue_log_file", "sql:P001").trim();
		if (partition.startsWith("sql:")) partition = partition.substring(4);

		// queues the user may see, and agents
		LTitledTable ltAllQ = SqlCache.selectLtt_30s(conn,
				"SELECT nome_coda, composizione_coda, id_coda, q_direction, visibility_key, agenti_membri FROM code_possibili ORDER BY nome_coda");
		LTitledTable ltQueues = new LTitledTable();
		ltQueues.setColumnNames(java.util.Arrays.asList("nome_coda", "composizione_coda", "id_coda", "q_direction", "visibility_key", "agenti_membri"));
		Set<String> hiddenCodes = new HashSet<String>();
		// A queue is kept when the user holds its visibility key. Otherwise each code of its
		// '|'-separated composition goes to hiddenCodes. wanted checks hiddenCodes first, so a
		// code in any hidden queue is skipped even if a visible queue also contains it.
		for (int i = 0; i < ltAllQ.numRows(); i++) {
			if (oU.hasKey(ltAllQ.getS(i, 4))) {
				ltQueues.addLtRow(ltAllQ, i);
			} else {
				for (String c : ltAllQ.getS(i, 1).split("\\|")) hiddenCodes.add(c.trim().toLowerCase());
			}
		}
		LTitledTable ltAgents = SqlCache.selectLtt_30s(conn, caricaDatiIniziali.SQL_AGENTI);

		Set<String> selected = new HashSet<String>();
		// Codes are trimmed and lower-cased and empty pieces dropped, so "Q1||q2 " gives {q1, q2},
		// and an empty CODA_queuesIn gives an empty set, meaning no selection.
		for (String c : oC.getS("CODA_queuesIn").split("\\|")) {
			if (!c.trim().isEmpty()) selected.add(c.trim().toLowerCase());
		}

		List<QlogRow> rows = QlogSingletonHandler.getInstance().fetchData(conn, partition, from, now);

		Map<String, LiveCall> calls = new LinkedHashMap<String, LiveCall>();
		Map<String, LiveAgent> agents = new LinkedHashMap<String, LiveAgent>();
		LTable ltOK = new LTable();
		LTable ltKO = new LTable();
		LTable ltAgenti = new LTable();
		Map<String, Integer> okRowByCall = new HashMap<String, Integer>();
		Set<String> unconfigured = new LinkedHashSet<String>();
		int lastEvent = 0;

		// The replay relies on rows coming in time order: a closing verb only finds its call if
		// ENTERQUEUE came earlier within the period.
		for (QlogRow r : rows) {
			String verb = Interner.intern(r.verb.toUpperCase());
			String queue = Interner.intern(r.queue);
			String agent = r.agent;
			// Agent codes go through the alias cache so that aliases of one agent share a single
			// map entry; empty and NONE are left as they are.
			if (!agent.isEmpty() && !agent.equalsIgnoreCase("NONE")) agent = Interner.intern(AliasCache.getInstance().resolve(conn, agent));
			boolean isNoQueue = queue.isEmpty() || queue.equalsIgnoreCase("NONE");
			// Rows with no queue, such as logins and pauses, are never filtered. Rows of unwanted
			// queues are skipped entirely and do not move lastEvent.
			if (!isNoQueue && !wanted(queue, selected, ltQueues, hiddenCodes, unconfigured)) continue;
			lastEvent = r.timeId;
			LiveCall c = calls.get(r.callId);
			// Looked up before the switch; for an empty agent the key is "", which logon never
			// stores for ADDMEMBER.
			LiveAgent a = agents.get(agent.toLowerCase());

			switch (verb) {
				case "ENTERQUEUE":
					// A repeated ENTERQUEUE with the same call id replaces the earlier entry,
					// dropping its connect and hold data.
					c = new LiveCall();
					c.queue = queue;
					c.callId = r.callId;
					c.enter = r.timeId;
					c.caller = r.data(2);
					c.position = r.data(3);
					calls.put(r.callId, c);
					break;
				case "CONNECT":
					// Verbs for a call whose ENTERQUEUE fell before from find no entry and are
					// ignored.
					if (c != null) {
						c.connect = r.timeId;
						c.agent = agent;
					}
					break;
				case "HOLD":
					if (c != null) c.mohSince = r.timeId;
					break;
				case "UNHOLD":
					// HOLD at 100 then UNHOLD at 130 adds 30 to mohTotal. An UNHOLD without a HOLD
					// changes nothing.
					if (c != null && c.mohSince > 0) {
						c.mohTotal += r.timeId - c.mohSince;
						c.mohSince = 0;
					}
					break;
				case "COMPLETECALLER":
				case "COMPLETEAGENT":
				case "TRANSFER":
				case "BLINDTRANSFER":
				case "ATTENDEDTRANSFER":
					// Column 3 is the wait and column 4 the talk. With enter 1000, connect 1020
					// and end 1100 they are 20 and 80; a call closed without CONNECT gets wait =
					// end - enter and talk 0. okRowByCall keeps the row index for a later
					// CALLSTATUS.
					if (c != null) {
						calls.remove(r.callId);
						int n = ltOK.numRows();
						ltOK.putS(n, 0, c.callId);
						ltOK.putS(n, 1, c.caller);
						ltOK.putI(n, 3, (c.connect > 0 ? c.connect : r.timeId) - c.enter);
						ltOK.putI(n, 4, (c.connect > 0) ? r.timeId - c.connect : 0);
						ltOK.putS(n, 5, verb);
						ltOK.putS(n, 6, c.agent.isEmpty() ? agent : c.agent);
						ltOK.putS(n, 8, c.queue);
						ltOK.putI(n, 9, c.enter);
						ltOK.putS(n, 12, "");
						ltOK.putS(n, 13, "");
						okRowByCall.put(c.callId, n);
					}
					break;
				case "ABANDON":
				case "EXITWITHTIMEOUT":
				case "EXITWITHKEY":
				case "EXITEMPTY":
					if (c != null) {
						// For lost calls, column 3 is the time from entering to leaving the queue.
						calls.remove(r.callId);
						int n = ltKO.numRows();
						ltKO.putS(n, 0, c.callId);
						ltKO.putS(n, 1, c.caller);
						ltKO.putI(n, 3, r.timeId - c.enter);
						ltKO.putS(n, 5, verb);
						ltKO.putS(n, 6, c.queue);
						ltKO.putI(n, 7, c.enter);
						ltKO.putS(n, 12, "");
					}
					break;
				case "CALLSTATUS":
					// Only calls already closed into ltOK get their status in column 12; a
					// CALLSTATUS for a call still live is dropped.
					if (okRowByCall.containsKey(r.callId)) ltOK.putS(okRowByCall.get(r.callId), 12, r.data(1));
					break;
				case "AGENTLOGIN":
				case "AGENTCALLBACKLOGIN":
					// logon keeps an existing entry and its first logon time; only the extension
					// is overwritten.
					a = logon(agents, agent, r.timeId);
					a.byLogin = true;
					a.ext = r.data(1);
					break;
				case "AGENTLOGOFF":
				case "AGENTCALLBACKLOGOFF":
					if (a != null) logoff(agents, a, r.timeId, ltAgenti);
					break;
				case "ADDMEMBER":
					if (!agent.isEmpty()) {
						// Membership alone makes an agent logged on, with the row's time as logon
						// if it was new. The queue is recorded only when the row names one.
						a = logon(agents, agent, r.timeId);
						if (!isNoQueue) a.queues.add(queue);
					}
					break;
				case "REMOVEMEMBER":
					if (a != null) {
						a.queues.remove(queue);
						// An agent present only through membership logs off when its last queue
						// goes; one that logged in explicitly stays until AGENTLOGOFF.
						if (a.queues.isEmpty() && !a.byLogin) logoff(agents, a, r.timeId, ltAgenti);
					}
					break;
				case "PAUSE":
				case "PAUSEALL":
					// A second PAUSE while paused is ignored, keeping the first start time and
					// code.
					if (a != null && a.pauseSince == 0) {
						a.pauseSince = r.timeId;
						a.pauseCode = r.data(1);
					}
					break;
				case "UNPAUSE":
				case "UNPAUSEALL":
					if (a != null) {
						// An UNPAUSE with no open pause records nothing but still clears the code.
						if (a.pauseSince > 0) a.pauses.add(new AgentPause(a.pauseSince, r.timeId, a.pauseCode));
						a.pauseSince = 0;
						a.pauseCode = "";
					}
					break;
				default:
					// RINGNOANSWER, INFO and other verbs change nothing that is shown live
			}
		}

		DateTimeLocalizer dtl = new DateTimeLocalizer(oDec);
		SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");

		// live calls
		LTable ltCalls = new LTable();
		int nWaiting = 0;
		for (LiveCall c : calls.values()) {
			int n = ltCalls.numRows();
			ltCalls.putS(n, C_QUEUE, c.queue);
			ltCalls.putS(n, C_CALLID, c.callId);
			ltCalls.putI(n, C_ENTER, c.enter);
			ltCalls.putI(n, C_CONNECT, c.connect);
			// A connected call's wait is frozen at connect - enter; a waiting call's wait keeps
			// growing, as now - enter.
			int wait = ((c.connect > 0) ? c.connect : now) - c.enter;
			ltCalls.putI(n, C_WAIT, wait);
			ltCalls.putS(n, C_AGENT, c.agent);
			ltCalls.putS(n, C_CALLER, c.caller);
			ltCalls.putI(n, C_TALK, (c.connect > 0) ? now - c.connect : 0);
			ltCalls.putI(n, C_MOHSINCE, c.mohSince);
			ltCalls.putI(n, C_MOHTOTAL, c.mohTotal);
			ltCalls.putS(n, C_QUEUENAME, queueName(c.queue, ltQueues));
			ltCalls.putS(n, C_AGENTNAME, agentName(c.agent, ltAgents));
			ltCalls.putS(n, C_SERVER, "");
			ltCalls.putS(n, C_POSITION, c.position);
			// HH:mm:ss uses the JVM's default time zone.
			ltCalls.putS(n, C_ENTER_TXT, hms.format(new Date(c.enter * 1000L)));
			ltCalls.putS(n, C_WAIT_TXT, dtl.getHMSduration(wait));
			ltCalls.putS(n, C_TALK_TXT, (c.connect > 0) ? dtl.getHMSduration(now - c.connect) : "");
			if (c.connect == 0) nWaiting++;
		}

		// agents logged on
		LTable ltCbAgents = new LTable();
		int nPaused = 0;
		for (LiveAgent a : agents.values()) {
			int n = ltCbAgents.numRows();
			// -1 means the agent is not configured, giving an empty server; column 5 of the agent
			// table is read as the server.
			int agRow = FA.valueExistsInColumnAtRow(ltAgents, FA.AG_CODE, a.agent);
			ltCbAgents.putS(n, A_SERVER, (agRow == -1) ? "" : ltAgents.getS(agRow, 5));
			ltCbAgents.putS(n, A_AGENT, a.agent);
			ltCbAgents.putI(n, A_LOGON, a.logon);
			ltCbAgents.putS(n, A_CODE, a.agent);
			// Without an extension from a login row, the agent code is shown as extension.
			ltCbAgents.putS(n, A_EXT, a.ext.isEmpty() ? a.agent : a.ext);
			ltCbAgents.putS(n, A_PAUSECODE, a.pauseCode);
			ltCbAgents.putI(n, A_PAUSESINCE, a.pauseSince);
			ltCbAgents.putS(n, A_QUEUES, U.join(new ArrayList<String>(a.queues), ":"));
			ltCbAgents.putObject(n, A_PAUSES, a.pauses);
			ltCbAgents.putS(n, A_NAME, agentName(a.agent, ltAgents));
			ltCbAgents.putS(n, A_LOGON_TXT, hms.format(new Date(a.logon * 1000L)));
			ltCbAgents.putS(n, A_PAUSE_TXT, (a.pauseSince > 0) ? dtl.getHMSduration(now - a.pauseSince) : "");
			// If several connected calls carry this agent, the last one in ENTERQUEUE order fills
			// the call columns.
			for (LiveCall c : calls.values()) {
				if (c.connect > 0 && c.agent.equalsIgnoreCase(a.agent)) {
					ltCbAgents.putS(n, A_CALLID, c.callId);
					ltCbAgents.putS(n, A_CALLER, c.caller);
					ltCbAgents.putS(n, A_CALLQUEUE, queueName(c.queue, ltQueues));
					ltCbAgents.putS(n, A_TALK_TXT, dtl.getHMSduration(now - c.connect));
				}
			}
			if (a.pauseSince > 0) nPaused++;
		}

		// one row per queue shown
		LTable ltStats = new LTable();
		List<String[]> shown = new ArrayList<String[]>();
		// With a selection, only queues whose composition contains a selected code are shown;
		// unconfigured codes seen in the rows are appended afterwards, named by their own code.
		for (int i = 0; i < ltQueues.numRows(); i++) {
			String comp = ltQueues.getS(i, 1);
			if (!selected.isEmpty() && !anySelected(comp, selected)) continue;
			shown.add(new String[] { ltQueues.getS(i, 0), comp, ltQueues.getS(i, 2), ltQueues.getS(i, 3) });
		}
		for (String q : unconfigured) {
			shown.add(new String[] { q, q, "", "" });
		}
		StringBuilder included = new StringBuilder();
		for (String[] q : shown) {
			int n = ltStats.numRows();
			ltStats.putS(n, S_NAME, q[0]);
			ltStats.putS(n, S_CODE, q[1]);
			ltStats.putS(n, S_ID, q[2]);
			ltStats.putS(n, S_DIRECTION, q[3]);
			int nAg = 0, nPa = 0, nBusy = 0, nW = 0, nT = 0, maxWait = 0;
			for (LiveAgent a : agents.values()) {
				boolean member = false;
				// An agent counts once for a queue if any of its queues is within the queue's
				// composition.
				for (String aq : a.queues) member |= logCodeLib.isQueueCodeIn(aq, q[1]);
				if (!member) continue;
				nAg++;
				if (a.pauseSince > 0) nPa++;
				// nBusy adds one per connected call of each member agent, whatever queue that call
				// is in.
				for (LiveCall c : calls.values()) {
					if (c.connect > 0 && c.agent.equalsIgnoreCase(a.agent)) nBusy++;
				}
			}
			for (LiveCall c : calls.values()) {
				if (!logCodeLib.isQueueCodeIn(c.queue, q[1])) continue;
				// maxWait is taken over waiting calls only; connected calls count as talking.
				if (c.connect > 0) {
					nT++;
				} else {
					nW++;
					maxWait = Math.max(maxWait, now - c.enter);
				}
			}
			ltStats.putI(n, S_AGENTS, nAg);
			ltStats.putI(n, S_PAUSED, nPa);
			ltStats.putI(n, S_BUSY, nBusy);
			ltStats.putI(n, S_WAITING, nW);
			ltStats.putI(n, S_TALKING, nT);
			ltStats.putS(n, S_MAXWAIT_TXT, (nW > 0) ? dtl.getHMSduration(maxWait) : "");
			if (included.length() > 0) included.append(", ");
			included.append(q[0]);
		}

		long took = System.currentTimeMillis() - t0;
		LTable ltStatus = new LTable();
		status(ltStatus, "rt_st_partition", partition);
		status(ltStatus, "rt_st_period", hms.format(new Date(from * 1000L)) + " - " + hms.format(new Date(now * 1000L)));
		status(ltStatus, "rt_st_rows", "" + rows.size());
		status(ltStatus, "rt_st_last_event", (lastEvent > 0) ? hms.format(new Date(lastEvent * 1000L)) : "-");
		status(ltStatus, "rt_st_calls_waiting", "" + nWaiting);
		// Every live call is either waiting (connect 0) or talking, so the talking count is the
		// difference.
		status(ltStatus, "rt_st_calls_talking", "" + (calls.size() - nWaiting));
		status(ltStatus, "rt_st_agents", "" + agents.size());
		status(ltStatus, "rt_st_agents_paused", "" + nPaused);
		status(ltStatus, "rt_st_analysis_ms", "" + took);

		oC.putLt("REALTIME_calls", ltCalls);
		oC.putLt("REALTIME_callbackAgents", ltCbAgents);
		oC.putLt("REALTIME_queueStats", ltStats);
		oC.putLt("REALTIME_status", ltStatus);
		oC.putLt("REALTIME_ltQueues", ltQueues);
		oC.putLt("DATI_agenti", ltAgents);
		oC.putLt("CODA_ltOK", "1".equals(oC.getS("AGAW_keep_ltOK")) ? ltOK : new LTable());
		oC.putLt("CODA_ltKO", ltKO);
		oC.putLt("CODA_ltAgenti", ltAgenti);
		oC.putI("AGAW_dataDa", from);
		oC.putI("AGAW_dataA", now);
		oC.putS("REALTIME_dataOra", dtl.getDateCompleteShort(new Date(now * 1000L)));
		// REALTIME_reload_time comes from realtime.refresh_time, default "10".
		oC.putI("REALTIME_reload_time", U.cint(props.getS("realtime.refresh_time", "10")));
		oC.putS("REALTIME_includedCodeName", included.toString());

		// The same tables, with their column names, update the shared Presentialist for this
		// partition.
		Presentialist.getInstance().update(partition, now, ltCbAgents, AGENT_COLS, ltCalls, CALL_COLS);
		QmTracker.update("Realtime " + partition, rows.size() + " rows, " + calls.size() + " calls, "
				+ agents.size() + " agents, " + took + " ms");
	}

	/** Whether rows of this queue are analysed; queues seen that are not configured are noted. */
	private static boolean wanted(String queue, Set<String> selected, LTable ltQueues, Set<String> hiddenCodes, Set<String> unconfigured) {
		// Hidden codes are rejected first. A selection then decides by exact lower-case match.
		// Without a selection, a code no visible composition contains is noted as unconfigured and
		// still analysed; with a selection nothing is noted.
		String q = queue.toLowerCase();
		if (hiddenCodes.contains(q)) return false;
		if (!selected.isEmpty()) return selected.contains(q);
		for (int i = 0; i < ltQueues.numRows(); i++) {
			if (logCodeLib.isQueueCodeIn(queue, ltQueues.getS(i, 1))) return true;
		}
		unconfigured.add(queue);
		return true;
	}

	private static boolean anySelected(String composition, Set<String> selected) {
		// Composition "q1|Q2" with selected {q2} gives true; a single match is enough.
		for (String c : composition.split("\\|")) {
			if (selected.contains(c.trim().toLowerCase())) return true;
		}
		return false;
	}

	/**
	 * Returns the existing entry when present, so repeated logins or ADDMEMBERs never reset the
	 * logon time.
	 */
	private static LiveAgent logon(Map<String, LiveAgent> agents, String agent, int tst) {
		LiveAgent a = agents.get(agent.toLowerCase());
		if (a == null) {
			a = new LiveAgent();
			a.agent = agent;
			a.logon = tst;
			agents.put(agent.toLowerCase(), a);
		}
		return a;
	}

	private static void logoff(Map<String, LiveAgent> agents, LiveAgent a, int tst, LTable ltAgenti) {
		agents.remove(a.agent.toLowerCase());
		// A pause still open at logoff is closed at the logoff time before the session is written:
		// agent, logon, logoff, extension and, in column 9, the pauses.
		if (a.pauseSince > 0) a.pauses.add(new AgentPause(a.pauseSince, tst, a.pauseCode));
		int n = ltAgenti.numRows();
		ltAgenti.putS(n, 0, a.agent);
		ltAgenti.putI(n, 1, a.logon);
		ltAgenti.putI(n, 2, tst);
		ltAgenti.putS(n, 3, a.ext);
		ltAgenti.putObject(n, 9, a.pauses);
	}

	private static String queueName(String code, LTable ltQueues) {
		for (int i = 0; i < ltQueues.numRows(); i++) {
			// The first visible queue whose composition includes the code gives the name; unknown
			// codes are shown as they are.
			if (logCodeLib.isQueueCodeIn(code, ltQueues.getS(i, 1))) return ltQueues.getS(i, 0);
		}
		return code;
	}

	private static String agentName(String agent, LTable ltAgents) {
		int r = FA.valueExistsInColumnAtRow(ltAgents, FA.AG_CODE, agent);
		// Falls back to the code when the agent is not configured or its description is empty.
		return (r == -1 || ltAgents.getS(r, FA.AG_DESCR).isEmpty()) ? agent : ltAgents.getS(r, FA.AG_DESCR);
	}

	/**
	 * Appends one key/value row at the end of the table.
	 */
	private static void status(LTable t, String key, String value) {
		int n = t.numRows();
		t.putS(n, 0, key);
		t.putS(n, 1, value);
	}
}
