/*
 * Builds a report over a set of agents chosen either by location or by the logged-in supervisor.
 * TPF_XPAR1 equal to "location", in any case, selects the location filter; any other value selects
 * the supervisor. The matching agent names come from agenti_noti through a parameterised query.
 * Each agent's queue data is fetched with AgentReader and appended to one table, stored under
 * AGAW_age_ltDat. A second table, holding the first row seen for each queue, is stored under
 * AGAW_queue_ltDat.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

import it.garlevan.app.queuemetrics.agaw.BO.AgentReader;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Shows report for given supervisor / location
 *
 */
public class viewReport implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
		
		// Chiedi report per supervisor o per location?
		String suffix = ctx.getS("TPF_XPAR1");
		boolean perLocation = false;
		if (suffix.compareToIgnoreCase("location") == 0) {
			perLocation = true;
		}

		LTable ltAgents = new LTable();
		if (perLocation) {
			// Ottieni tutti gli agenti della specifica ubicazione
			String location = ctx.getS("AGAWREP_FilterForLocation");
			// A location filter of "0" is treated as no location chosen and is rejected with a
			// localised message.
			if (location.compareTo("0") == 0)
				throw new UserException(
						dec.k("ts_agawrep_invalidlocation"));
			ltAgents = selectAgents(dbConn,
					"SELECT nome_agente FROM agenti_noti WHERE location = ?",
					location);
		} else {
			// Ottieni tutti gli agenti del supervisore specifico
			String supervisor = usr.getUserId();
			ltAgents = selectAgents(dbConn,
					"SELECT nome_agente FROM agenti_noti WHERE supervised_by = ?",
					supervisor);
		}
		// Leggi i dettagli di tutti gli agenti trovati
		LTable ltRes = new LTable();
		// Rows from all agents are appended in the order the agents were returned, so the same
		// queue can appear once for each agent.
		for (int i = 0; i < ltAgents.numRows(); i++) {
			String ag = ltAgents.getS(i,0);
			AgentReader reader = new AgentReader(dbConn);
			reader.setAgent(ag);
			reader.fetchCompleteQueuesPerAgent();
			reader.fetchDataForAllQueues();
			ltRes.concat(reader.getResults());
		}
		
		// Ricava coda * nel modo giusto
		LTable ltQ = new LTable();
		// Keeps only the first row for each value of column 0 and drops later rows with the same
		// value. Kept rows are written one after the other, with no gap.
		ArrayList fatti = new ArrayList();
		for (int j=0; j<ltRes.numRows(); j++) {
			String queue = ltRes.getS(j,0);
			if (!fatti.contains(queue)) {
				fatti.add(queue);
				for (int h = 0; h<ltRes.nCols(); h++) {
					// For example, queues A, B, A, C give ltQ rows A, B and C at indexes 0, 1 and
					// 2, because fatti.size() - 1 is the next free row.
					ltQ.putS(fatti.size() - 1, h, ltRes.getS(j, h));
				}
			}
		}
		
		ctx.putLt("AGAW_age_ltDat", ltRes);
		ctx.putLt("AGAW_queue_ltDat", ltQ);
	}

	/**
	 * Runs a query with one string parameter and copies its first column into column 0 of a new
	 * table, one row per result, turning nulls into "". An SQLException is rethrown as a
	 * TechException carrying its message. The result set and the statement are closed in the
	 * finally block even on error, and errors while closing are ignored.
	 */
	private static LTable selectAgents(Connection dbConn, String sql,
			String value) throws TechException {
		LTable lt = new LTable();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = dbConn.prepareStatement(sql);
			ps.setString(1, value);
			rs = ps.executeQuery();
			int r = 0;
			while (rs.next()) {
				String s = rs.getString(1);
				lt.putS(r++, 0, s == null ? "" : s);
			}
		} catch (SQLException e) {
			throw new TechException("viewReport.java: " + e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
		}
		return lt;
	}
}
