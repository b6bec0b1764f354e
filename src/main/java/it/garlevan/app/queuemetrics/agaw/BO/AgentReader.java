package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Legge e scrive i dati AGAW.
 * <ul>
 * <li>Per il runner: le code da elaborare, il ciclo di vita dei run in agaw_runs (Q querying,
 * I inserting, C complete, O obsolete), le righe per agente in agaw_dati e per coda in
 * agaw_runs, le regole di allarme di agaw_alarms.</li>
 * <li>Per il client e le pagine di amministrazione: per un agente, l'ultimo run completo di
 * ciascuna sua coda con la sua riga di agenti, una riga per coda (le colonne di RESULT_FIELDS).</li>
 * </ul>
 * Solo le code la cui composizione e' un nome solo (senza |, * o ?) possono essere elaborate.
 * Le conversioni sono scritte in percentuale intera e rilette come frazione; i valori orari
 * sono arrotondati all'intero.
 */
public class AgentReader {

	/** Minutes of history each run of a queue looks back on. */
	public static final int LOOKBACK_MINUTES = 60;

	private static final String RESULT_FIELDS = "R.queue, R.id_run, R.tst_complete, D.agente, "
			+ "D.n_calls, D.n_calls_alarm, D.acl, D.acl_alarm, D.cph, D.cph_alarm, D.sph, D.sph_alarm, "
			+ "D.qcph, D.qcph_alarm, D.conv_p / 100, D.conv_p_alarm, D.qconv_p / 100, D.qconv_p_alarm, "
			+ "D.wrap, D.wrap_alarm, D.logon_status, D.last_logon, D.logon_pcode, "
			+ "R.n_calls_taken, R.n_agents, R.n_calls_lost, R.n_calls_ongoing, "
			+ "R.q_n_wait, R.q_n_wait_alarm, R.q_max_wait_sec, R.q_max_wait_sec_alarm, "
			+ "R.q_acl, R.q_acl_alarm, R.q_cph, R.q_cph_alarm, R.q_sph, R.q_sph_alarm, "
			+ "R.q_qcph, R.q_qcph_alarm, R.q_conv_p / 100, R.q_conv_p_alarm, R.q_qconv_p / 100, R.q_qconv_p_alarm, "
			+ "R.q_wrap, R.q_wrap_alarm, R.q_avgwait, R.q_avgwait_alarm";

	private static final String RUNNABLE = " composizione_coda <> '' AND composizione_coda NOT LIKE '%|%' "
			+ " AND composizione_coda NOT LIKE '%*%' AND composizione_coda NOT LIKE '%?%' ";

	Connection conn = null;
	String agent = "";
	ArrayList<String> queues = new ArrayList<String>();
	LTable ltResults = new LTable();
	int currentRunId = 0;

	public AgentReader(Connection conn) {
		this.conn = conn;
	}

	/* ********************** Client e pagine ********************** */

	public void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * The runnable queues that list the agent as a member or in a spill-off group.
	 */
	public void fetchCompleteQueuesPerAgent() throws TechException {
		queues = new ArrayList<String>();
		LTable lt = select("SELECT composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2 "
				+ "  FROM code_possibili WHERE " + RUNNABLE + " ORDER BY composizione_coda");
		for (int i = 0; i < lt.numRows(); i++) {
			boolean found = false;
			for (int c = 1; c <= 3 && !found; c++) {
				for (String a : U.split(lt.getS(i, c), "|")) {
					if (a.trim().equalsIgnoreCase(agent)) {
						found = true;
					}
				}
			}
			if (found && !queues.contains(lt.getS(i, 0))) {
				queues.add(lt.getS(i, 0));
			}
		}
	}

	/**
	 * For each queue loaded, the newest complete run, with the agent's row in it when there is one.
	 */
	public void fetchDataForAllQueues() throws TechException {
		ltResults = new LTable();
		String sql = "SELECT " + RESULT_FIELDS
				+ "  FROM agaw_runs AS R "
				+ "  LEFT JOIN agaw_dati AS D ON D.id_run = R.id_run AND D.agente = ? "
				+ " WHERE R.queue = ? AND R.run_status = 'C' "
				+ " ORDER BY R.id_run DESC LIMIT 1";
		for (String q : queues) {
			ltResults.concat(select(sql, agent, q));
		}
	}

	/**
	 * The agent's queues and their data, as the client needs them.
	 */
	public void fastLoadAllDataForAgent() throws TechException {
		fetchCompleteQueuesPerAgent();
		fetchDataForAllQueues();
	}

	public LTable getResults() {
		return ltResults;
	}

	public ArrayList<String> getLoadedQueueList() {
		return queues;
	}

	/* ********************** Runner ********************** */

	/**
	 * Column 0 the queue (its composition), 1 its name, 2 its id, 3 the members, 5 the minutes to
	 * look back on.
	 */
	public LTable fetchQueuesToProcess() throws TechException {
		return select("SELECT composizione_coda, nome_coda, id_coda, agenti_membri, '', " + LOOKBACK_MINUTES
				+ "  FROM code_possibili WHERE " + RUNNABLE + " ORDER BY composizione_coda");
	}

	/**
	 * Runs still querying or inserting when a pass starts were left by a runner that stopped:
	 * they become obsolete.
	 */
	public int killExistingIncompleteRuns() throws TechException {
		return update("UPDATE agaw_runs SET run_status = 'O' WHERE run_status IN ('Q', 'I')");
	}

	public int createRun_StatusQuerying(String queue, int location, String codRunner) throws TechException {
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO agaw_runs (run_status, tst_start, queue, pid_runner, cod_runner) VALUES ('Q', NOW(), ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, queue);
			ps.setString(2, Long.toString(ProcessHandle.current().pid()));
			ps.setString(3, codRunner);
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				currentRunId = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new TechException("AgentReader: " + e.getMessage(), e);
		}
		return currentRunId;
	}

	public void updateRun_StatusInserting(int queryMs) throws TechException {
		update("UPDATE agaw_runs SET run_status = 'I', query_ms = ? WHERE id_run = ?", queryMs, currentRunId);
	}

	public void updateRun_StatusComplete(int insertMs) throws TechException {
		update("UPDATE agaw_runs SET run_status = 'C', insert_ms = ?, tst_complete = NOW() WHERE id_run = ?",
				insertMs, currentRunId);
	}

	/**
	 * Only the newest complete run of each queue stays complete; older ones become obsolete.
	 */
	public int closeRunsCreatedByAPreviousExecution() throws TechException {
		return update("UPDATE agaw_runs AS R "
				+ "  JOIN ( SELECT queue, MAX(id_run) AS last_run FROM agaw_runs WHERE run_status = 'C' GROUP BY queue ) AS L "
				+ "    ON R.queue = L.queue "
				+ "   SET R.run_status = 'O' "
				+ " WHERE R.run_status = 'C' AND R.id_run < L.last_run");
	}

	public int getCurrentRunId() {
		return currentRunId;
	}

	/**
	 * The agents of the queue: members and spill-off groups, each once.
	 */
	public ArrayList getMinimalListOfAgents(String queue) throws TechException {
		ArrayList<String> ar = new ArrayList<String>();
		LTable lt = select("SELECT agenti_membri, agenti_spilloff_1, agenti_spilloff_2 FROM code_possibili "
				+ " WHERE composizione_coda = ?", queue);
		for (int i = 0; i < lt.numRows(); i++) {
			for (int c = 0; c < 3; c++) {
				for (String a : U.split(lt.getS(i, c), "|")) {
					a = a.trim();
					if (a.length() > 0 && !ar.contains(a)) {
						ar.add(a);
					}
				}
			}
		}
		return ar;
	}

	private static final String[] METRICS = { "q_qconv_p", "q_conv_p", "q_acl", "q_wrap", "q_avgwait",
			"q_maxwait", "q_n_calls", "q_cph", "q_qcph", "q_sph", "qconv_p", "conv_p", "acl", "wrap",
			"n_calls", "cph", "qcph", "sph" };

	/**
	 * The rules of the queue's row in agaw_alarms; none when it has no row.
	 */
	public AgawAlarmManager loadAlarmRuleset(String queue) throws TechException {
		AgawAlarmManager al = new AgawAlarmManager();
		try (PreparedStatement ps = conn.prepareStatement("SELECT A.* FROM agaw_alarms AS A "
				+ " JOIN code_possibili AS Q ON A.queue_id = Q.id_coda WHERE Q.composizione_coda = ? LIMIT 1")) {
			ps.setString(1, queue);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					for (String m : METRICS) {
						al.setRule(m, rs.getInt(m + "_visible") != 0, rs.getString(m + "_alarm"));
					}
				}
			}
		} catch (SQLException e) {
			throw new TechException("AgentReader: " + e.getMessage(), e);
		}
		return al;
	}

	public void insertMetricsPerAgent(AgawAgentDataRecord r, AgawAlarmManager al) throws TechException {
		AgawAgentLoggedOn lo = r.logonStatus;
		update("INSERT INTO agaw_dati (id_run, agente, acl, acl_alarm, sph, sph_alarm, cph, cph_alarm, "
				+ " n_calls, n_calls_alarm, logon_status, last_logon, logon_pcode, qcph, qcph_alarm, "
				+ " qconv_p, qconv_p_alarm, conv_p, conv_p_alarm, wrap, wrap_alarm) "
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, IF(? > 0, FROM_UNIXTIME(?), NULL), ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				r.inRunId, r.stAgent, r.acl, al.getAl_ag_ACL(r.acl), Math.round(r.SPH), al.getAl_ag_SPH(r.SPH),
				Math.round(r.CPH), al.getAl_ag_CPH(r.CPH), r.inCalls, al.getAl_ag_Calls(r.inCalls),
				lo.status, lo.lastInfo, lo.lastInfo, lo.pauseCode, Math.round(r.QCPH), al.getAl_ag_QCPH(r.QCPH),
				Math.round(r.QCONV_P * 100), al.getAl_ag_QConvP(r.QCONV_P), Math.round(r.CONV_P * 100),
				al.getAl_ag_ConvP(r.CONV_P), r.avgWrap, al.getAl_ag_Wrap(r.avgWrap));
	}

	/**
	 * convP is sales over contacts (q_conv_p), qConvP sales over qualified contacts (q_qconv_p).
	 */
	public void insertMetricsPerQueue(int runId, int nCalls, int nAgents, int nCallsLost, int nCallsOngoing,
			int nWaiting, String nWaitingAlarm, int maxWaitSec, String maxWaitAlarm, int acl, String aclAlarm,
			float sph, String sphAlarm, float cph, String cphAlarm, float qcph, String qcphAlarm, float convP,
			String convPAlarm, float qConvP, String qConvPAlarm, int avgWrap, String wrapAlarm, int avgWait,
			String avgWaitAlarm) throws TechException {
		update("UPDATE agaw_runs SET n_calls_taken = ?, n_agents = ?, n_calls_lost = ?, n_calls_ongoing = ?, "
				+ " q_n_wait = ?, q_n_wait_alarm = ?, q_max_wait_sec = ?, q_max_wait_sec_alarm = ?, "
				+ " q_acl = ?, q_acl_alarm = ?, q_sph = ?, q_sph_alarm = ?, q_cph = ?, q_cph_alarm = ?, "
				+ " q_qcph = ?, q_qcph_alarm = ?, q_conv_p = ?, q_conv_p_alarm = ?, q_qconv_p = ?, q_qconv_p_alarm = ?, "
				+ " q_wrap = ?, q_wrap_alarm = ?, q_avgwait = ?, q_avgwait_alarm = ? "
				+ " WHERE id_run = ?",
				nCalls, nAgents, nCallsLost, nCallsOngoing, nWaiting, nWaitingAlarm, maxWaitSec, maxWaitAlarm,
				acl, aclAlarm, Math.round(sph), sphAlarm, Math.round(cph), cphAlarm, Math.round(qcph), qcphAlarm,
				Math.round(convP * 100), convPAlarm, Math.round(qConvP * 100), qConvPAlarm, avgWrap, wrapAlarm,
				avgWait, avgWaitAlarm, runId);
	}

	/* ********************** SQL ********************** */

	private LTable select(String sql, Object... params) throws TechException {
		LTable lt = new LTable();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int nc = rs.getMetaData().getColumnCount();
				int r = 0;
				while (rs.next()) {
					for (int c = 0; c < nc; c++) {
						String v = rs.getString(c + 1);
						lt.putS(r, c, v == null ? "" : v);
					}
					r++;
				}
			}
		} catch (SQLException e) {
			throw new TechException("AgentReader: " + e.getMessage(), e);
		}
		return lt;
	}

	private int update(String sql, Object... params) throws TechException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new TechException("AgentReader: " + e.getMessage(), e);
		}
	}
}
