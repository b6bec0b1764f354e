/*
 * Handles one client refresh request for an agent. It takes the logged-on user from the session
 * context, authenticates them and loads their details, task count, queue data and broadcast
 * messages. The results are stored back into the context under AGAW_* keys. Each phase is timed,
 * and one log line is written with the outcome. Errors are caught and become a single row in the
 * error table, so the context always gets all four tables and the task count, even when a step
 * fails.
 */
package it.garlevan.app.queuemetrics.agaw;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.BO.AgawLog;
import it.garlevan.app.queuemetrics.agaw.BO.AgentLUser;
import it.garlevan.app.queuemetrics.agaw.BO.AgentReader;
import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;
import it.garlevan.app.queuemetrics.agaw.BO.ExtendedLogOn;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacadeMaster implements TpfProcessorInterface {

	private static final Logger logger = LoggerFactory
			.getLogger(FacadeMaster.class);

	/* Definisco alcuni riferimenti fissi */
	public static final int ERROR_msg = 0;
	/**
	 * Column indexes of the single error row: message in column 0, stack trace in column 1.
	 */
	public static final int ERROR_stacktrace = 1;

	/* Riferimenti standard */
	HttpSession session = null;
	/**
	 * Per-request references that doRun fills from its arguments and the session.
	 */
	LContext oC = null;
	LDecoder oDec = null;
	AgentLUser oU = null;
	String stMe = this.getClass().getName();
	HttpServletRequest request = null;
	ServletContext context = null;
	Connection conn = null;
	LProperties props = null;

	/** Variabili di lavoro */
	LTable ltQueues = new LTable();
	/**
	 * Result tables start empty. A phase that fails or never runs leaves its table empty for the
	 * client.
	 */
	LTable ltBroadc = new LTable();
	LTable ltErrors = new LTable();
	LTable ltInfoAg = new LTable();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * it.garlevan.tpf.common.interfaces.TpfProcessorInterface#doRun(javax.servlet
	 * .http.HttpServletRequest, javax.servlet.ServletContext,
	 * java.sql.Connection)
	 */
	@Override
	public void doRun(HttpServletRequest _request, ServletContext _context,
			Connection _conn) throws UserException, OptiLockException,
			TechException {

		// Recuperi riferimenti base

		request = _request;
		context = _context;
		conn = _conn;
		session = request.getSession();

		// Context and decoder come from session attributes that an earlier step must have stored.
		oC = (LContext) session.getAttribute("TPF_CONTESTO");
		oDec = (LDecoder) session.getAttribute("TPF_DECODER");


		long start = System.currentTimeMillis();

		// Tasks
		int nTasks = 0;

		// Each phase has a start and end time. A phase that never runs stays at 0 and adds nothing
		// to the breakdown.
		long propsStart = 0, propsEnd = 0, logonStart = 0, logonEnd = 0, settingsStart = 0, settingsEnd = 0, agentStart = 0, agentEnd = 0, tasksStart = 0, tasksEnd = 0, queuesStart = 0, queuesEnd = 0, broadcastsStart = 0, broadcastsEnd = 0;

		// Properties are loaded outside the try, so anything thrown here skips the error table,
		// the context update and the log line.
		propsStart = System.currentTimeMillis();
		props = new LProperties();
		props.setFilename("agaw.properties");
		props.load(context);
		propsEnd = System.currentTimeMillis();

		String error = "";

		try {

			/**
			 * preFlight() serve per poter lanciare un manager di autenticazione
			 * oppure per fare controlli preliminari qualora fosse necessario.
			 */
			/* Codice standard */
			preFlight();

			// Ottengo l'user e la password utente
			String stUser = oC.getS("AU");
			String stPwd = oC.getS("AP");

			/* Controllo che l'utente sia loggato */
			if (stUser.length() == 0) {
				// Caught below as a LogonException, so the client gets an error row rather than a
				// failure.
				throw new LogonException("Please log-on.");
			}

			logonStart = System.currentTimeMillis();
			/* Ottengo i riferimenti alle proprietà dell'applicazione */
			LProperties oProps = FA.props(context);

			/*
			 * Inizializzo i riferimenti per il controllo di validità delle
			 * password.
			 */
			int autPwdLvl = U.cint(oProps.getS("pwd.defaultLevel",
					Integer.toString(1)));
			// Both password levels default to 1 when the property is missing.
			int minAutPwdLvl = U.cint(oProps.getS("pwd.minAllowedLevel",
					Integer.toString(1)));

			ExtendedLogOn oAut = new ExtendedLogOn(conn, minAutPwdLvl,
					autPwdLvl);

			// The cast assumes the authenticator returns an AgentLUser for this user.
			oU = (AgentLUser) oAut.autenticaUser(stUser, stPwd);
			logger.debug(oU.toString());

			logonEnd = System.currentTimeMillis();

			agentStart = System.currentTimeMillis();
			// The agent name is bound to the single ? placeholder by selectLtWithParam.
			String stSQLInfoAgente = "" +
					"SELECT A.nome_agente, A.descr_agente, A.location, A.supervised_by, " +
					"       L.loc_name, U.login, U.real_name " +
					"  FROM agenti_noti AS A " +
					"  LEFT JOIN arch_users as U ON A.supervised_by = U.user_id " +
					"  LEFT JOIN locations  AS L ON A.location = L.id_location " +
					" WHERE A.nome_agente = ? " +
					" ";
			
			ltInfoAg = selectLtWithParam(conn, stSQLInfoAgente, stUser);
			agentEnd = System.currentTimeMillis();

			tasksStart = System.currentTimeMillis();
			/** Conto il numero di tasks */
			int iSupervisor = U.cint(oU.getUserId());
			// Tasks are counted only for a positive user id; otherwise nTasks stays 0.
			if (iSupervisor > 0) {
				// Tasks are counted only for a positive user id, so for a zero or unparsable id
				// nTasks stays 0.
				nTasks = TaskFactory.getNumberOfTasksToBeCompleted(conn,
						iSupervisor);

			}
			tasksEnd = System.currentTimeMillis();

			settingsStart = System.currentTimeMillis();
			// Ok, additional data
			oC.putS("AGAW_refreshrate", props.getS("client.refresh", "10000"));
			oC.putS("AGAW_sparkurl", props.getS("client.sparkurl", ""));
			oC.putS("AGAW_sparkuser", props.getS("client.sparkuser", ""));
			settingsEnd = System.currentTimeMillis();

			queuesStart = System.currentTimeMillis();
			/**
			 * Load queue data for the agent
			 */
			AgentReader agr = new AgentReader(conn);
			// The agent must be set before the load, and the load must finish before getResults
			// and getLoadedQueueList are used.
			agr.setAgent(stUser);
			agr.fastLoadAllDataForAgent();
			ltQueues = agr.getResults();
			queuesEnd = System.currentTimeMillis();

			broadcastsStart = System.currentTimeMillis();
			/* Recupero i broadcast message */
			BroadcastMessages bcm = new BroadcastMessages(conn);
			// Broadcasts are filtered by the queues loaded just above, so this step must follow
			// the queue load.
			this.ltBroadc = bcm.fetchAgentData(agr.getLoadedQueueList(),
					oU.getQMSupervisor(), oU.getQMLocation(),
					U.cint(oU.getUserId()));
			broadcastsEnd = System.currentTimeMillis();

			/**
			 * postFlight() serve per poter lanciare un manager di
			 * logoff/disconnessione oppure per fare controlli finali qualora
			 * fosse necessario
			 */

			// Codice standard
			postFlight();

		} catch (LogonException e) {

			// LogonException and TechException both store their own text in row 0. The generic
			// case below stores a fixed message and also writes the trace to the logger.
			ltErrors.putS(0, ERROR_msg, e.toString());
			ltErrors.putS(0, ERROR_stacktrace, U.stringifyException(e));
			error = "Login exception.";
		} catch (TechException e) {

			ltErrors.putS(0, ERROR_msg, e.toString());
			ltErrors.putS(0, ERROR_stacktrace, U.stringifyException(e));
			error = "Login exception. " + e.toString();
		} catch (Throwable e) {

			ltErrors.putS(0, ERROR_msg, "*** Error occurred ***");
			ltErrors.putS(0, ERROR_stacktrace, U.stringifyException(e));

			logger.error(U.stringifyException(e));
			error = "Error occurred.";
		}

		/*
		 * Ok, now save the server side of the house. Remeber that we always
		 * need to be able to get something back !
		 */

		oC.putLt("AGAW_QUEUE", ltQueues);
		// These are written after the try on every path, so the client can always read each key.
		oC.putLt("AGAW_BROAD", ltBroadc);
		oC.putLt("AGAW_ERROR", ltErrors);
		oC.putLt("AGAW_AGENT", ltInfoAg);
		oC.putI("AGAW_nTask", nTasks);

		/*
		 * Scrivo il log con l'esito e i tempi
		 */

		AgawLog oLaw = new AgawLog(conn,
				"cli", oU);

		// A failed run logs only the total time and the reason. A successful run also logs the
		// time of each phase.
		if (error.length() > 0) {
			oLaw.info("Client abend: " + "IP:" + Web.getRealRemoteIp(request)
					+ " Q:" + ltQueues.numRows() + " B:" + ltBroadc.numRows()
					+ " E:" + ltErrors.numRows() + " Took "
					+ (System.currentTimeMillis() - start) + " ms - " + error);
		} else {

			// Total time after "Took" counts from before the properties load up to this line, so
			// it is at least the phase sum after "=". For example, phases of 2, 10, 5, 0, 30, 4
			// and 3 ms add up to 54 ms.
			oLaw.info("Client Query: " + "IP:" + Web.getRealRemoteIp(request)
					+ " Q:" + ltQueues.numRows() + " B:" + ltBroadc.numRows()
					+ " E:" + ltErrors.numRows() + " Took "
					+ (System.currentTimeMillis() - start) + " ms Pr:"
					+ (propsEnd - propsStart) + " Lo:" + (logonEnd - logonStart) + " Ut:" + (agentEnd - agentStart)
					+ " Pe:" + (settingsEnd - settingsStart) + " Co:" + (queuesEnd - queuesStart) + " Br:"
					+ (broadcastsEnd - broadcastsStart) + " Tk:" + (tasksEnd - tasksStart) + " = "
					+ ((propsEnd - propsStart) + (logonEnd - logonStart) + (agentEnd - agentStart) + (settingsEnd - settingsStart)
							+ (queuesEnd - queuesStart) + (broadcastsEnd - broadcastsStart) + (tasksEnd - tasksStart)) + "");
		}

	} // End of dorun

	/**
	 * Runs a query with one string parameter and copies every row into an LTable by row index and
	 * 0-based column index.
	 */
	private static LTable selectLtWithParam(Connection conn, String sql,
			String param) throws SQLException {
		LTable lt = new LTable();
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				// JDBC columns start at 1, hence c + 1 below. SQL nulls become "", so the table
				// never holds null.
				int nCols = rs.getMetaData().getColumnCount();
				int row = 0;
				while (rs.next()) {
					for (int c = 0; c < nCols; c++) {
						String v = rs.getString(c + 1);
						lt.putS(row, c, v == null ? "" : v);
					}
					row++;
				}
			} finally {
				// Result set and statement are closed in finally blocks, so they are released even
				// if reading fails.
				rs.close();
			}
		} finally {
			ps.close();
		}
		return lt;
	}

	/**
	 * Hook called at the start of the try, before the user is checked; it only writes a log entry
	 * here.
	 */
	public void preFlight() {
		U.log(request, context, "No PreFlight");
	}

	public void postFlight() {
		U.log(request, context, "No PostFlight");
	}
}
