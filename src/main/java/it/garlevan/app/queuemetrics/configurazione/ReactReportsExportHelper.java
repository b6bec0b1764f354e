package it.garlevan.app.queuemetrics.configurazione;

import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.svc.reports.ProcessQuery;

import it.garlevan.app.helper.mail.SimpleSmtpSender;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This code helps in passing from the basic report schedule to something
 * else that can be dealt with by the usual "processQuery" code.
 */
public class ReactReportsExportHelper {

	/**
	 * Starting from a report, we populate a context within a user session.
	 * This means:
	 * - reading the email_list
	 * - reading the query, from the report. One query only.
	 * 
	 * @param cx		The context
	 * @param conn		The connection
	 */
	public static void populateContextWithInfoForExportRun(
				LContext cx, 
				LUser usr,
				LDecoder dec,
				LProperties prop,
				ServletContext servletContext,
				Connection conn,
				HttpServletRequest httpRequest)
	throws TechException {

		String id = cx.getS("exportId");
		
		String q = "SELECT period, queue_id, report_id, email_list, export_type, security_key, name, orientation FROM export_reports WHERE id = "+SQL.qq(id);
		LTable t = SQL.selectLt(conn, q);
		if (t.numRows()!=1) {
			throw new TechException("Invalid ID specified in the exportId field when exporting a report");
		} else {
			cx.putS("REPORTS_EXPORT_emailList", t.getS(0, 3));
			cx.putS("REPORTS_EXPORT_reportId", t.getS(0, 2));
			cx.putS("REPORTS_EXPORT_type", t.getS(0, 4));
			cx.putS("REPORTS_EXPORT_jobName", t.getS(0, 6));
			cx.putS("REPORTS_EXPORT_orientation", t.getS(0, 7));
			
			if (!usr.hasKey(t.getS(0, 5)) ) {
				throw new TechException("The user is not holding the security keys needed to run this export");
			}
			
			// ------------
			// Extract and build the queries
			ArrayList<Query> queryList = new ArrayList<Query>();

			int reportId = t.getI(0, 2);
			LTitledTable tt = SQL.selectLtt(conn, "select parameters from qm_reports where item_id = "+SQL.qq(reportId));
			if (tt.rows().size()>0) {
				String qs = tt.rows().get(0).getS("parameters");
				queryList.add(Query.buildQueryFromParameters(qs, prop));
			}			

			// ------------
			// We are now ready for the usual processQuery code
			ProcessQuery.ProcessQueryInput input = new ProcessQuery.ProcessQueryInput();
			input.queries = queryList;
			input.reportId = reportId+"";
			input.reportName = "EXPORT";
			
			ProcessQuery.processQuery(input, cx, usr, dec, prop, servletContext, conn, httpRequest);
		
		}
	}	
	
	/**
	 * Takes the stream and sends it via email, if needed.
	 * 
	 * @throws Throwable 
	 */
	public static void sendReportByEMail(LContext cx, Connection conn, LProperties prop, LDecoder dec, 
			SysLog log, ByteArrayOutputStream outStream, String fileName, String contentType) throws Throwable {
		
		String emailList = cx.getS("REPORTS_EXPORT_emailList");
		String jobName   = cx.getS ("REPORTS_EXPORT_jobName");
		
		if (emailList.length() == 0) {
			return;
		}
		
		SimpleSmtpSender api = new SimpleSmtpSender();
		api.init(prop);
				
		// Send the email
		SimpleSmtpSender.OutputStreamDataSource dataSreceiver = new SimpleSmtpSender.OutputStreamDataSource(outStream, fileName, contentType);
		api.send(U.split(emailList, "|"),
				dec.k("reports_export_email_subject") + ": " + jobName, 
				dec.k("reports_export_email_body") + " '" + jobName + "'.\n\n\n", 
				dataSreceiver, log, conn);
				
	}
}
