/*
 * Saves one report with its pages, data block views and query in a single storage commit, then
 * writes a syslog entry. setRequest binds the "parameters" JSON to SaveReportInput. processRequest
 * attaches the query to the report, wraps the report, pages and views in a ManyReports, and passes
 * them to ReportsStorage.intelligentCommit. Whether the log entry says created or saved depends on
 * the incoming report id, checked before the commit.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveReport extends JsonSvcV2_InSessionSvc<SaveReport.SaveReportInput> {
	
	/**
	 * Initialised in processRequest with the user, request and servlet context before any log
	 * call.
	 */
	private SysLog syslog = new SysLog();
	private static final Logger logger = LoggerFactory.getLogger(SaveReport.class);
	
    @Override
    public String[] withSecurityKeys(){
        return new String[]{};
    }
    HttpServletRequest httpRequest = null;
	
	@Override
	public void setRequest(HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", SaveReportInput.class);
	}
		
	@Override
	public Object processRequest() throws TechException {
		// Must run before the logReport calls below.
		syslog.init(getUser(), httpRequest, getServletContext());
		
		SaveReportInput sri = this.getInput();
		SaveReportResponse resp = new SaveReportResponse();
		
		Report r = sri.report;
		// Decided before the commit: a report whose id has a U.cint value of zero or less is
		// logged as created, any other as saved.
		boolean isNew = U.cint(sri.report.getReportId()) <= 0;
		List<Page> pg = sri.pages;
		List<DataBlockView> dbv = sri.dataBlockViews;
		r.setQuery(sri.query);
		
		
		try {
			ReportsStorage.ManyReports reportToCommit = new ReportsStorage.ManyReports();
			
			ArrayList<Report> reports = new ArrayList<Report>();
			reports.add(r);
			
			reportToCommit.reports = reports;
			reportToCommit.pages = pg;
			reportToCommit.dataBlockViews = dbv;
			
			ReportsStorage
				.build(getConnection(), getUser(), getProps(), getLContext())
				.intelligentCommit(reportToCommit);
		
			if(isNew)
				syslog.logReportCreated(getConnection(), r.getReportId(),r.getTitle());
			else
				syslog.logReportSaved(getConnection(), r.getReportId(), r.getTitle());
			resp.setup(OutputReply.Status.OK, 0);
			
		} catch (Exception e) {
			// A failure in either the commit or the log call gives status ERROR with the exception
			// text, and the reply is still returned.
			resp.setup(OutputReply.Status.ERROR, 0, e.toString());
		}
		
		// The id is read after the commit attempt, on success and on error alike, so the caller
		// gets whatever id the report holds at that point.
		resp.reportId = r.getReportId();
		return resp;
	}
	
	public static class SaveReportInput implements Serializable {
		public Report report;
		public List<Page> pages;
		public List<DataBlockView> dataBlockViews;
		public Query query;
	}
	
	/**
	 * Output reply.
	 */
	public static class SaveReportResponse extends OutputReply implements Serializable {
		/**
		 * Empty until processRequest copies in the report's id.
		 */
		public String reportId = "";
		
		public SaveReportResponse() { }
		
		public void setup(Status s, int rt, String msg) {
			this.status = s;
			this.runTimeMs = rt;
			this.message = msg;
			this.srvTime = System.currentTimeMillis();
		}
	}
}
