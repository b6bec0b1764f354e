/*
 * Builds the realtime page's tables from the REALTIME_* tables the realtime analysis leaves in the
 * context. dispatch first runs that analysis when the object has both a query and a connection,
 * then hands the table name to one builder; a name it does not match goes to BasicDO.dispatch,
 * which throws. Each builder wraps one context table in a SmartTable and adds its columns, many of
 * them with decorators. The queue table from queues() is shared by the decorators of the queue,
 * call and agent tables.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import static it.garlevan.app.queuemetrics.liveData.realtime.*;

import it.garlevan.app.queuemetrics.liveData.realtime;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.RealtimeToReportDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentActionsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentQueueNamesDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentStatusDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.callActionsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.inOutBoundDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.mohAgentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.mohCallDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The live tables of the realtime page, from what the realtime analysis (liveData.realtime) left
 * in the context: RtLiveQueues, RtLiveCalls, RtLiveAgents, RtLIveStatus and RtAgentsRaw. Given a
 * query and a connection (report blocks), it runs the analysis itself once, before the first
 * table, so the tables come from queue_log at the time of the request.
 */
public class RealtimeDO extends BasicDO {

	/**
	 * Set after the first analysis, so a block that asks this object for several tables reads
	 * queue_log only once.
	 */
	private boolean analysed = false;

	/**
	 * #DIR# stands in both the icon's file name and its tooltip; the template goes to
	 * inOutBoundDecor.
	 */
	private static final String DIR_IMAGE = "<img src='../img/icons_silk/#DIR#.png' class='silk' title='#DIR#'>";

	@Override
	public SmartTable dispatch(String tableName, String params) throws TechException {
		// Objects set up through initJsp have no query or connection, so they never run the
		// analysis and only read what a page already put in the context.
		if (query != null && conn != null && !analysed) {
			// the query was built from the context the analysis reads (CODA_queuesIn, CODA_file)
			new realtime().analizza(oC, oDec, oU, oP, conn);
			analysed = true;
		}
		if ("RtLiveQueues".equals(tableName)) {
			return rtLiveQueues();
		} else if ("RtLiveCalls".equals(tableName)) {
			return rtLiveCalls();
		} else if ("RtLiveAgents".equals(tableName)) {
			return rtLiveAgents();
		} else if ("RtLIveStatus".equals(tableName)) {
			return rtLiveStatus();
		} else if ("RtAgentsRaw".equals(tableName)) {
			// The agents' table as the analysis left it, every column undecorated.
			return new SmartTable(oC.getLt("REALTIME_callbackAgents"), oDec);
		}
		// Unmatched names, including a different spelling of RtLIveStatus, end here and raise a
		// TechException.
		return super.dispatch(tableName, params);
	}

	private LTitledTable queues() {
		LTable lt = oC.getLt("REALTIME_ltQueues");
		// A null or plain LTable fails instanceof, so decorators get an empty queue table instead
		// of a ClassCastException.
		return (lt instanceof LTitledTable) ? (LTitledTable) lt : new LTitledTable();
	}

	private SmartTable rtLiveQueues() {
		LTitledTable ltQueues = queues();
		SmartTable st = new SmartTable(oC.getLt("REALTIME_queueStats"), oDec);
		st.addColumn("queue", oDec.k("rt_col_queue"), S_NAME, "20%");
		st.addColumn("dir", oDec.k("rt_col_dir"), S_CODE, "4%", new inOutBoundDecor(DIR_IMAGE, ltQueues));
		st.addColumn("agents", oDec.k("rt_col_agents_logged"), S_AGENTS, "10%");
		st.addColumn("paused", oDec.k("rt_col_agents_paused"), S_PAUSED, "10%");
		st.addColumn("busy", oDec.k("rt_col_agents_busy"), S_BUSY, "10%");
		st.addColumn("waiting", oDec.k("rt_col_calls_waiting"), S_WAITING, "10%");
		st.addColumn("talking", oDec.k("rt_col_calls_talking"), S_TALKING, "10%");
		st.addColumn("maxwait", oDec.k("rt_col_max_wait"), S_MAXWAIT_TXT, "10%");
		// The decorator is set to carry the row's S_CODE as CODA_input and "today" as CODA_period.
		st.addColumn("report", "", S_NAME, "4%", new RealtimeToReportDecor()
				.addQueueListInfo(ltQueues, S_CODE, "")
				.enableCheckByQueue()
				.filterByColumn("CODA_input", S_CODE)
				.filterByValue("CODA_period", "today"));
		return st;
	}

	private SmartTable rtLiveCalls() {
		LTitledTable ltQueues = queues();
		SmartTable st = new SmartTable(oC.getLt("REALTIME_calls"), oDec);
		// The actions decorator reads C_AGENT and also gets the properties, user and context.
		st.addColumn("actions", "", C_AGENT, "4%", new callActionsDecor().init(oP, oU, oC, ltQueues));
		st.addColumn("dir", oDec.k("rt_col_dir"), C_QUEUE, "4%", new inOutBoundDecor(DIR_IMAGE, ltQueues));
		st.addColumn("queue", oDec.k("rt_col_queue"), C_QUEUENAME, "15%");
		st.addColumn("caller", oDec.k("rt_col_caller"), C_CALLER, "15%");
		st.addColumn("entered", oDec.k("rt_col_entered"), C_ENTER_TXT, "10%");
		st.addColumn("wait", oDec.k("rt_col_wait"), C_WAIT_TXT, "10%");
		st.addColumn("agent", oDec.k("rt_col_agent"), C_AGENTNAME, "15%");
		st.addColumn("talk", oDec.k("rt_col_talk"), C_TALK_TXT, "10%");
		st.addColumn("moh", oDec.k("rt_col_moh"), C_MOHTOTAL, "10%", new mohCallDecor(C_MOHTOTAL, C_MOHSINCE));
		st.addColumn("callid", oDec.k("rt_col_callid"), C_CALLID, "7%");
		return st;
	}

	private SmartTable rtLiveAgents() {
		LTitledTable ltQueues = queues();
		LTable ltCalls = oC.getLt("REALTIME_calls");
		SmartTable st = new SmartTable(oC.getLt("REALTIME_callbackAgents"), oDec);
		// Besides the agent column, the decorator gets the DATI_agenti table and the agent table's
		// extension, queues and server columns.
		st.addColumn("actions", "", A_AGENT, "4%", new agentActionsDecor().init(oP, oU, oC.getLt("DATI_agenti"), A_EXT, A_QUEUES, A_SERVER));
		st.addColumn("status", "", A_AGENT, "3%", new agentStatusDecor(ltCalls, A_LOGON, A_PAUSESINCE));
		st.addColumn("agent", oDec.k("rt_col_agent"), A_NAME, "15%");
		st.addColumn("ext", oDec.k("rt_col_extension"), A_EXT, "8%");
		st.addColumn("queues", oDec.k("rt_col_queues"), A_QUEUES, "18%",
				new agentQueueNamesDecor(ltQueues, IconLib.imgIcon(IconLib.LOC_ICONE + "asterisk_orange.png", "*ALL*"), knownQueuesForAgents(ltQueues), "", A_AGENT));
		st.addColumn("logon", oDec.k("rt_col_logon"), A_LOGON_TXT, "8%");
		st.addColumn("pause", oDec.k("rt_col_pause"), A_PAUSECODE, "8%");
		st.addColumn("pausetime", oDec.k("rt_col_pause_time"), A_PAUSE_TXT, "8%");
		st.addColumn("caller", oDec.k("rt_col_on_call"), A_CALLER, "10%");
		st.addColumn("callqueue", oDec.k("rt_col_queue"), A_CALLQUEUE, "10%");
		st.addColumn("talk", oDec.k("rt_col_talk"), A_TALK_TXT, "8%");
		// C_MOHSINCE indexes ltCalls, the calls table passed with it, not the agents' table.
		st.addColumn("moh", "", A_AGENT, "3%", new mohAgentDecor(ltCalls, C_MOHSINCE));
		st.addColumn("report", "", A_AGENT, "4%", new RealtimeToReportDecor()
				.filterByColumn("CODA_F_agent", A_AGENT)
				.filterByValue("CODA_period", "today"));
		return st;
	}

	private SmartTable rtLiveStatus() {
		SmartTable st = new SmartTable(oC.getLt("REALTIME_status"), oDec);
		// Column 0 holds keys that InternationalizedDecor translates; column 1 is shown as it is.
		st.addColumn("item", oDec.k("rt_col_item"), 0, "40%", new InternationalizedDecor());
		st.addColumn("value", oDec.k("rt_col_value"), 1, "60%");
		return st;
	}

	/** The queues each agent is configured in (agenti_membri of the queues, by queue code). */
	private static Map<String, Set<String>> knownQueuesForAgents(LTable ltQueues) {
		Map<String, Set<String>> m = new HashMap<String, Set<String>>();
		for (int i = 0; i < ltQueues.numRows(); i++) {
			// Column 5 lists the members, split on any run of spaces, commas or pipes. A leading
			// separator yields an empty first token, which the next line skips.
			for (String ag : ltQueues.getS(i, 5).split("[\\s,|]+")) {
				if (ag.isEmpty()) continue;
				Set<String> s = m.get(ag);
				if (s == null) {
					s = new HashSet<String>();
					m.put(ag, s);
				}
				// Column 1 holds pipe-separated queue codes, each trimmed. For example, "300|301"
				// with members "Agent/101, Agent/102" maps both agents to {300, 301}. An agent in
				// several rows gets the union, and repeats collapse in the set.
				for (String q : ltQueues.getS(i, 1).split("\\|")) s.add(q.trim());
			}
		}
		return m;
	}
}
