/*
 * Gathers run status figures for an admin page and stores them in the session context for the
 * view. doRun lists every run whose status is not 'O'. It then builds a two-column table of labels
 * and counts from six count queries over agaw_runs, agaw_dati and agaw_logs. Finally it reuses
 * some of those counts to build a pie chart, whose HTML is stored as a string. The pie step reads
 * cells by fixed row index, so it depends on the order in which the count table is filled.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

import it.garlevan.app.queuemetrics.html.BasicChart;
import it.garlevan.app.queuemetrics.html.FlotPieChart;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Load administration data
 *
 */
public class caricaDatiAdmin implements TpfProcessorInterface {
    
	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		// The context, decoder and user come from session attributes with the TPF_ prefix, and the
		// context is where every result of this method is written.
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");

		// n_calls is the sum of taken, lost, ongoing and waiting calls. Rows are grouped by queue,
		// with the most recent start first within each queue.
		LTable ltST = SQL.selectLt(dbConn,
				" SELECT id_run, run_status, tst_start, tst_complete, queue, n_agents, "
						+ "        n_calls_taken + n_calls_lost + n_calls_ongoing + q_n_wait AS n_calls,  "
						+ "        pid_runner, cod_runner, query_ms, insert_ms "
						+ "   FROM agaw_runs "
						+ "  WHERE run_status <> 'O' "
						+ "  ORDER BY queue, tst_start DESC ");
		ctx.putLt("AGAW_ltStatus", ltST);

		// Column 0 holds a label that contains HTML bold markup, and column 1 holds the count
		// returned by the scalar query.
		LTable ltSL = new LTable();

		ltSL.putS(0, 0, "Runs currently in <b>Querying</b> phase:");
		ltSL.putS(
				0,
				1,
				SQL.selectScalare(dbConn,
						"SELECT count(*) FROM agaw_runs WHERE run_status = 'Q'"));
		ltSL.putS(1, 0, "Runs currently in <b>Inserting</b> phase:");
		ltSL.putS(
				1,
				1,
				SQL.selectScalare(dbConn,
						"SELECT count(*) FROM agaw_runs WHERE run_status = 'I'"));
		ltSL.putS(2, 0, "Runs currently in <b>Complete</b> phase:");
		ltSL.putS(
				2,
				1,
				SQL.selectScalare(dbConn,
						"SELECT count(*) FROM agaw_runs WHERE run_status = 'C'"));
		ltSL.putS(3, 0, "Runs currently in <b>Obsolete</b> phase:");
		ltSL.putS(
				3,
				1,
				SQL.selectScalare(dbConn,
						"SELECT count(*) FROM agaw_runs WHERE run_status = 'O'"));
		ltSL.putS(4, 0, "Total number of entries in the agent details:");
		ltSL.putS(4, 1,
				SQL.selectScalare(dbConn, "SELECT count(*) FROM agaw_dati "));
		ltSL.putS(5, 0, "Total number of log entries:");
		ltSL.putS(5, 1,
				SQL.selectScalare(dbConn, "SELECT count(*) FROM agaw_logs "));

		ctx.putLt("AGAW_ltSysRows", ltSL);

		// Each pie row holds a label, a series number and a value. The third slice adds Querying
		// (row 0) to Inserting (row 1), so 3 querying runs and 2 inserting runs give a slice of 5.
		// The counts in rows 4 and 5 are not charted.
		LTable ltPie = new LTable();
		ltPie.putS(0, 0, "Comp.");
		ltPie.putI(0, 1, 1);
		ltPie.putI(0, 2, ltSL.getI(2, 1));
		ltPie.putS(1, 0, "Obs.");
		ltPie.putI(1, 1, 2);
		ltPie.putI(1, 2, ltSL.getI(3, 1));
		ltPie.putS(2, 0, "Oth.");
		ltPie.putI(2, 1, 3);
		ltPie.putI(2, 2, ltSL.getI(0, 1) + ltSL.getI(1, 1));

		// The chart is sized 250 by 100, fed with columns 0, 2 and 1 of ltPie, and rendered once
		// to HTML under AGAW_pie.
		BasicChart chart = new FlotPieChart();
		chart.setSize(250, 100);

		chart.setDataTable(ltPie, 0, 2, 1);
		ctx.putS("AGAW_pie", chart.getHtml());
	}
}
