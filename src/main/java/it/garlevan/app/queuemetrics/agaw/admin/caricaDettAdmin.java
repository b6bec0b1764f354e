/*
 * Loads the full record of one run and the per-agent rows for that run, for an admin detail page.
 * The run id comes as an integer from the context parameter TPF_XPAR1. It is logged and then used
 * as the key for both queries. The run row goes to AGAW_det_ltRun, and the agent rows, sorted by
 * agent name, go to AGAW_det_ltAgenti.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Load detailed data for admins
 *
 */
public class caricaDettAdmin implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {

		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
		// getI yields an int, so the id is always a number when it is concatenated into the two
		// queries below.
		int runId = ctx.getI("TPF_XPAR1");
		U.log(request, context, "Estraggo dati del run con id riga #" + runId);
		
		// The columns come in a fixed order. The alarm flags for the first five queue metrics come
		// after id_run, while each later metric is followed directly by its own _alarm column.
		LTable ltRun = SQL
				.selectLt(
						dbConn,
						"SELECT run_status, tst_start, queue, n_agents, n_calls_taken, pid_runner, cod_runner, "
								+ "       query_ms, insert_ms, q_n_wait, q_max_wait_sec, q_acl, q_sph, q_cph, "
								+ "       id_run, tst_complete, n_calls_lost, n_calls_ongoing, "
								+ "       q_n_wait_alarm, q_max_wait_sec_alarm, q_acl_alarm, q_sph_alarm, q_cph_alarm, "
								+ "       q_qcph, q_qcph_alarm, "
								+ "       q_qconv_p, q_qconv_p_alarm, q_conv_p, q_conv_p_alarm, "
								+ "       q_wrap, q_wrap_alarm, q_avgwait, q_avgwait_alarm "
								+ "  FROM agaw_runs "
								+ " WHERE id_run = '" + runId + "'");
		ctx.putLt("AGAW_det_ltRun", ltRun);

		// Agent rows are selected with the same id_run, so both stored tables describe the same
		// run. Sorting by agente gives alphabetical order.
		LTable ltAgents = SQL
				.selectLt(
						dbConn,
						"SELECT agente, acl, acl_alarm, sph, sph_alarm, cph, cph_alarm, "
								+ "       n_calls, n_calls_alarm, logon_status, last_logon, logon_pcode, qcph, qcph_alarm, "
								+ "       qconv_p, qconv_p_alarm, conv_p, conv_p_alarm, wrap, wrap_alarm "
								+ "  FROM agaw_dati "
								+ " WHERE id_run =  '" + runId
								+ "' ORDER BY agente ASC");
		ctx.putLt("AGAW_det_ltAgenti", ltAgents);

	}
}
