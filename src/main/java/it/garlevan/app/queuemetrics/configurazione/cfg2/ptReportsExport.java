/*
 * Runs the editor for scheduled report exports held in export_reports. doRun stores the session
 * objects, lets PTProcessVerb handle the request and then, whatever the verb, puts the export
 * type, orientation and period selector tables into the context. List rows are enriched with the
 * cron jobs linked to them, a -1 marker for reports that no longer exist, and each report's period
 * and queue names decoded from the stored report. A record is valid only when its name is
 * non-blank and not already used.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporterFactory;
import it.garlevan.app.queuemetrics.configurazione.ReportsExportHelper;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptReportsExport extends CacheAwarePagedTransactor implements TpfProcessorInterface {

  /**
   * Each row holds a sort code followed by its ascending and descending ORDER BY clause; row 1
   * (name ascending) is the default list order.
   */
  public static final String [][] SORTINGS = {
    { "idj",  "ORDER BY id ASC",  "ORDER BY id DESC" },
    { "tit",  "ORDER BY name ASC",  "ORDER BY name DESC" },
    { "rty",  "ORDER BY report_id ASC",  "ORDER BY report_id DESC" },          
    { "ema",  "ORDER BY email_list ASC",  "ORDER BY email_list DESC" },          
    { "ety",  "ORDER BY export_type ASC",  "ORDER BY export_type DESC" },          
    { "ori",  "ORDER BY orientation ASC",  "ORDER BY orientation DESC" }      
    
  };    

  public ptReportsExport() {
    this.PTSetup(KA.TABELLA_REPORTS_EXPORT, "TABREPORTS_EXPORT" , "id", "export_reports",30, SORTINGS);
  }


  public void doRun(
      HttpServletRequest request,
      ServletContext oC,
      Connection conn) 
  throws UserException, OptiLockException, TechException {

      HttpSession session = request.getSession();         
      LContext oCC = (LContext)session.getAttribute("TPF_CONTESTO");
      LDecoder oDecode = (LDecoder) session.getAttribute("TPF_DECODER");
      this.PTSetEnvironment(oCC, conn, (LUser)session.getAttribute("TPF_USER"), oDecode, LProperties.build(oC));
      this.PTProcessVerb();      
      // The three selector tables are refreshed after the verb on every request, so the page
      // always has them.
      oCC.putLt("DATI_report_export_type", this.populateExportTypeSelector(oDecode));
      oCC.putLt("DATI_report_export_orientation", this.populateExportOrientationSelector(oDecode));      
      oCC.putLt("DATI_report_export_periods", this.populateAvailableExportPeriods(oDecode));
      
  }

  public EditorLoggingInfo getLoggingConfiguration() {
    return EditorLoggingInfo.build(4201, 4202, "TABREPORTS_EXPORT_name");
  }

  public List<String> requiredSecurityKeys() {
    return Str.iListOf(new String[]{"USR_REPORTS_EXPORT_EDIT"});
  }

  public void PTSelectListSql(String pt_type, String pt_cC) throws TechException {
      // period and queue_id are '?' placeholders in columns 2 and 3, filled in per row by
      // PTImproveResultLtable, and report_id sits at index 4.
      String pt_c = " id, name, '?' as period, '?' as queue_id, report_id,  export_type, security_key, email_list, orientation";
      String pt_s = SORTINGS[1][1];
      // The search text is quoted and matched as a substring of the name or the table's queue_id
      // column. Any other request lists everything by name.
      if (pt_type.equalsIgnoreCase("WithQuery") && pt_cC.length() > 0) {
        String pt_q = SQL.quoteString(pt_cC);
          this.PTSetPagedQuery( 
              "Restriction: " + pt_cC, 
              pt_c, 
               " FROM export_reports " 
              +" WHERE ( name like '%" + pt_q + "%' "
              +"      OR queue_id like '%" + pt_q + "%' )",
              pt_s );
      } else {
            this.PTSetPagedQuery( "", pt_c, " FROM export_reports ", pt_s);
      }      
      
  }


  public LTable PTImproveResultLtable(LTable lt) throws TechException {
    
    
    // The cron query is built only when there are rows. With none the job_id chain would be empty,
    // and export_jobs_with_cronjobs is left untouched.
    if (lt.numRows()>0)
    {
      String st = "SELECT cron_id, job_id FROM cron_jobs WHERE job_type = \"REPORTS\" AND ( job_id = ";
      String all ="";
      for(int n=0; n< lt.numRows(); n++) {

        // Builds one OR chain across all rows, in parentheses so that the job type applies to
        // each id. Example: ids 5 and 7 give "( job_id = 5 OR job_id = 7 )".
        if(n==0)
          all=lt.getS(n,0);
        else
          all += " OR job_id = " + lt.getS(n,0);
        
        // Se il report non e' presente, metto a -1   
        String stReport = "SELECT item_id FROM qm_reports WHERE item_id = " + SQL.qq(lt.getS(n,4));
        // An export whose report_id has no match in qm_reports gets -1 in column 4, so the loop
        // below loads report -1.
        if(SQL.selectLt(pt_conn, stReport).numRows()==0)  {          
            lt.putS(n, 4, "-1");
        }
      }
      // The matching cron jobs are placed in the context under export_jobs_with_cronjobs for the
      // page to read.
      LTable lr = SQL.selectLt(pt_conn, st + all + " )" );
      pt_oC.putLt("export_jobs_with_cronjobs", lr);  
    }

    // Each row costs one report load and one queue-name query, including rows marked -1.
    for (int n : lt.range()) {
      DecodedQueuesAndPeriod dat = this.loadReportInfo(lt.getI(n, 4));
      lt.putS(n, 2, dat.period);
      lt.putS(n, 3, dat.queues);
    }
    
    return lt;
    
  }
  
  

  public void PTValidateRecord() throws TechException, UserException {
      // Only the trimmed copy is checked; the name stored in the context is not trimmed here.
      String t = pt_oC.getS("TABREPORTS_EXPORT_name").trim();
      if (t.length() == 0)
              throw new UserException("Invalid Title.");

      if (this.isFieldValueAlreadyPresent(pt_oC.getI("TABREPORTS_EXPORT_id"), "name", t))
              throw new UserException("The export name you entered is already present.");
      
      
   
  }




@Override
public void PTImproveLoadedRecord(int id) throws TechException, UserException {
}


  public void PTCloneThisRecord(int id) throws TechException, UserException {
    this.fixNewRecordName("name");
  }

  
  public void PTRecordJustCloned(int cloneId, int id) throws TechException {
    // Chiamo la routine di default
    super.PTRecordJustCloned(cloneId, id);
  }

  
  private LTable populateExportTypeSelector(LDecoder oDecode) {
    return DataExporterFactory.populateAvailableExportTypeSelector(oDecode);
  }
  
  private LTable populateExportOrientationSelector(LDecoder oDecode) {
    return DataExporterFactory.populateAvailableExportOrientationSelector(oDecode);
  }
  
  private LTable populateAvailableExportPeriods(LDecoder oDecode) {
    return ReportsExportHelper.populateAvailableExportPeriodSelector(oDecode);
  }
  
  private DecodedQueuesAndPeriod loadReportInfo(int id) throws TechException {
    // A new ReportsStorage is built on every call. The period and queues are decoded only when
    // exactly one report matches, and any other count gives "?" for both.
    ReportsStorage rs = ReportsStorage.build(pt_conn, pt_oU, pt_props, pt_oC);
    List<Report> ls = rs.loadReportById(id);
    DecodedQueuesAndPeriod dat = new DecodedQueuesAndPeriod();
    dat.reportId = id;
    if (ls.size() == 1) {      
      Report rep = ls.get(0);
      // The time range is rendered as readable text with the session decoder.
      dat.period = rep.getQuery().timeRange.inHumanReadableFormat(pt_oDec);
      dat.queues = this.allQueueNames(rep.getQuery().queues);
    } else {
      dat.period = "?";
      dat.queues = "?";
    }
    return dat;
  }
  
  private String allQueueNames(List<String> ltQueues) throws TechException {
    // Queue ids are mapped to their aliases in code_possibili, sorted and joined with ", ". For
    // example, ids whose aliases are "B" and "A" give "A, B".
    return Str.join(SQL.selectLtt(pt_conn, "SELECT nome_coda " 
            +"  FROM code_possibili " 
            +" WHERE " + SQL.clauseIn("id_coda", ltQueues)+" ORDER BY nome_coda ASC ").getColumnS("nome_coda"), ", ");
    
  }
  
  /**
   * Holds one report's decoded values. They stay empty until loadReportInfo fills them.
   */
  private static class DecodedQueuesAndPeriod {
    int reportId = 0;
    String queues = "";
    String period = "";
  }
  
}
