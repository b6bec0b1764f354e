/*
 * Runs a report export whose result is e-mailed. It reads the export type, report id and
 * orientation from the session context, then calls the inherited renderAllPages. Failures are
 * collected as text in errorFound rather than thrown. If that text is empty, it mails outputData
 * with the exporter's content type and a "Report." file name, then renders for direct print.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.configurazione.ReportsExportHelper;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportDynReportByMail extends ExportDynReportTo {

	protected static final Logger logger=LoggerFactory.getLogger(ExportDynReportByMail.class);

	@Override
	public void doRun(HttpServletRequest req, ServletContext cont, Connection conn)
			throws UserException, OptiLockException, TechException {

		HttpSession ses=req.getSession();
		// The session must already hold these three attributes, and the context must hold the
		// REPORTS_EXPORT_ keys read below.
		LContext ctx=(LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder decod=(LDecoder) ses.getAttribute("TPF_DECODER");
		LUser usr=(LUser) ses.getAttribute("TPF_USER");
		SysLog logw=SysLog.build(usr,req,cont);

		logger.error("============= This class is not supposed to be run anymore - ref bug #6336 .");


		LProperties props=FA.props(cont);
		String type=ctx.getS("REPORTS_EXPORT_type");
		String reportId=ctx.getS("REPORTS_EXPORT_reportId");
		String orientation=ctx.getS("REPORTS_EXPORT_orientation");
		try {
			renderAllPages(ctx, decod, usr, props, conn, reportId, type, orientation);

		} catch(TechException e) {
			// Only TechException is caught here. Its message is appended, which makes the length
			// check below skip both mailing and direct print.
			errorFound+=e.getMessage();
		}

		// If we are good, send it by e-mail
		if(errorFound.length()==0) {
			try {
				ReportsExportHelper.sendReportByEMail(ctx, conn, props, decod, logw,
						outputData, exporter.getContentType(),"Report."+exporter.getDefaultExtension());
			} catch(Throwable t) {
				// A mail failure is logged and recorded in the error text; direct print rendering
				// still follows.
				logger.error("Export failed",t);
				errorFound+=t.toString();
			}
			// Reached only when rendering left no error text, whether or not mailing failed.
			renderToDirectPrint(ctx);
		}

	}

}
