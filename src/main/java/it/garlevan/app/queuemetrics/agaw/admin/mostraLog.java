/*
 * Shows admins a paged view of agaw_logs, filtered by time. doRun reads the mode from TPF_XPAR1
 * and sets a default window of one hour either side of now when no start date is defined. It then
 * either moves to the next or previous page of the table stored under AGAW_ltLogs, or builds a new
 * PagedQuery filtered by subsystem and window. After fetching, it replaces the user id in column 5
 * with the login in column 3 and stores the page back under the same key, which the N and P modes
 * read on the following request.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

import it.garlevan.app.queuemetrics.FA;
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
import it.garlevan.tpf.transaction.db.PagedQuery;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class mostraLog implements TpfProcessorInterface {

	/**
	 * Page size used when a query is built from scratch.
	 */
	final static int RIGHE_PER_LOG = 50;

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");

		String queryType = ctx.getS("TPF_XPAR1");
		// An empty mode means a fresh query over all subsystems.
		if (queryType.length() == 0)
			queryType = "QALL";

		String nomeRS = "AGAW_ltLogs";

		FA.getJQueryComboDataOra("AGAW_logDtInizio", ctx);
		FA.getJQueryComboDataOra("AGAW_logDtFine", ctx);
		// With no start date in the context, both bounds get defaults and the mode is forced to
		// QALL, so N or P arriving in this state starts a fresh query. For example, at 10:30:00
		// the window runs from 09:30:00 to 11:30:00.
		if (!ctx.defined("AGAW_logDtInizio")) {
			// Calcolo date di default: -1h/+1h
			Date now = new Date();
			Date finale = FA.dateAdd(now, Calendar.HOUR_OF_DAY, 1);
			Date iniziale = FA.dateAdd(now, Calendar.HOUR_OF_DAY, -1);
			ctx.putS("AGAW_logDtInizio",
					U.gtData("yyyy-MM-dd HH:mm:ss", iniziale));
			ctx.putS("AGAW_logDtFine", U.gtData("yyyy-MM-dd HH:mm:ss", finale));
			queryType = "QALL";
		}

		PagedQuery pg = new PagedQuery();

		// N and P restore their position from the table stored under AGAW_ltLogs by an earlier
		// request.
		if (queryType.equalsIgnoreCase("N")) {
			// Coontinuo su un vecchio data set: pagina successiva
			pg.setNextPageFromLTable(ctx.getLt(nomeRS));
		} else if (queryType.equalsIgnoreCase("P")) {
			// Coontinuo su un vecchio data set: pagina precedente
			pg.setPreviousPageFromLTable(ctx.getLt(nomeRS));
		} else {
			// Query da zero
			String FIELDS = "tst_entry, subsys, entry, '-' AS login, level, user_id";
			// BODY is filled by one of the mode branches below; an unrecognised mode throws before
			// BODY is used.
			String BODY = "";
			String ORDER_BY = "ORDER BY subsys DESC, tst_entry DESC, id_logs DESC";
			// The dates are escaped with quoteLiteral because they are placed between single
			// quotes in the SQL text.
			String dtInizio = quoteLiteral(ctx.getS("AGAW_logDtInizio"));
			String dtFine = quoteLiteral(ctx.getS("AGAW_logDtFine"));

			if (queryType.equalsIgnoreCase("QADM")) {
				// Solo logs amministrativi
				BODY = "  FROM agaw_logs AS L " + " WHERE subsys = 'adm' "
						+ "  AND tst_entry BETWEEN '"
						+ dtInizio + "'   "
						+ "                 AND     '"
						+ dtFine + "' ";
			} else if (queryType.equalsIgnoreCase("QCLI")) {
				// Solo logs client
				BODY = "  FROM agaw_logs AS L " + " WHERE subsys = 'cli' "
						+ "  AND tst_entry BETWEEN '"
						+ dtInizio + "'   "
						+ "                 AND     '"
						+ dtFine + "' ";
			} else if (queryType.equalsIgnoreCase("QLDR")) {
				// Solo logs runner
				BODY = "  FROM agaw_logs AS L " + " WHERE subsys = 'ldr' "
						+ "  AND tst_entry BETWEEN '"
						+ dtInizio + "'   "
						+ "                 AND     '"
						+ dtFine + "' ";
			} else if (queryType.equalsIgnoreCase("QALL")) {
				// Tutti i logs
				BODY = "  FROM agaw_logs AS L "
						+ "  WHERE subsys    IN ('ldr', 'cli', 'adm' ) "
						+ "    AND tst_entry BETWEEN '"
						+ dtInizio + "'  "
						+ "                 AND     '"
						+ dtFine + "' ";
			} else {
				// Any mode other than N, P, QADM, QCLI, QLDR or QALL, ignoring case, ends the
				// request with a TechException.
				throw new TechException("mostraLog.java: unknown mode: '"
						+ queryType + "'");
			}

			pg.setFields(FIELDS);
			pg.setBody(BODY);
			pg.setSort(ORDER_BY);

			// A fresh query always starts at page 1.
			pg.setPage(1);
			pg.setPageSize(RIGHE_PER_LOG);
			pg.setQueryDes("-");
		}

		// Tiro fuori i dati
		LTable ltLog = pg.getData(dbConn);

		// Decodifica user id
		SQL.massDecode(
				dbConn,
				ltLog,
				5, // ColIn
				3, // ColOut
				"", // Pattern
				" SELECT user_id, login "
						+ "   FROM arch_users  "
						+ "  WHERE user_id IN ( #VALS# ) "    );
		
		// Stored under the key that the N and P modes read on the next request.
		ctx.putLt(nomeRS, ltLog);
	}

	/**
	 * Doubles every backslash and every single quote, so the value can sit inside a quoted SQL
	 * literal; for example, a'b\c becomes a''b\\c.
	 */
	private static String quoteLiteral(String s) {
		return s.replace("\\", "\\\\").replace("'", "''");
	}
}
