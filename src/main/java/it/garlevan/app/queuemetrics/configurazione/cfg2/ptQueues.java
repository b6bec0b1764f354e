/*
 * Runs the editor for queue definitions held in the code_possibili table, on top of
 * CacheAwarePagedTransactor. doRun reads the context, decoder and user from the HTTP session and
 * passes them to doRunExternal, which stores them with PTSetEnvironment and then calls
 * PTProcessVerb. The PT-prefixed methods provide the list query, decorate list rows, validate an
 * edited record and enrich a loaded one, all through the shared context pt_oC and connection
 * pt_conn. Validation normalises the pipe-separated lists and the alarm thresholds and rejects a
 * duplicate alias. Agent lists are checked name by name against agenti_noti.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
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
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptQueues extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	
	static final Logger logger = LoggerFactory.getLogger(ptQueues.class);

	/**
	 * Each row holds a sort code followed by its ascending and descending ORDER BY clause; row 0
	 * (alias ascending) is also the fixed order used by PTSelectListSql.
	 */
	public static final String [][] SORTINGS = {
      { "ali",  "ORDER BY nome_coda ASC",  "ORDER BY nome_coda DESC" },
      { "que",  "ORDER BY composizione_coda ASC",  "ORDER BY composizione_coda DESC" },
      { "wra",  "ORDER BY wrapuptime ASC",  "ORDER BY wrapuptime DESC" },
      { "ann",  "ORDER BY announcement_duration ASC",  "ORDER BY announcement_duration DESC" },
      { "key",  "ORDER BY visibility_key  ASC",  "ORDER BY visibility_key DESC" },
      { "frp",  "ORDER BY q_frontpage ASC",  "ORDER BY q_frontpage DESC" }    	
    };        
  
  /**
   * Default constructor. Use this to setup the configuration
   */
  public ptQueues() {
    // The prefix TABCODE_POSSIBILI is the one that forms every context key read below, such as
    // TABCODE_POSSIBILI_nome_coda, and id_coda is the key column of code_possibili.
    this.PTSetup(KA.TABELLA_CODE_POSSIBILI, "TABCODE_POSSIBILI" , "id_coda", "code_possibili",30, SORTINGS);
  }

  public void doRun(
        HttpServletRequest request,
        ServletContext oC,
        Connection conn) 
    throws UserException, OptiLockException, TechException {

      HttpSession session = request.getSession();         
      LContext oCC = (LContext)session.getAttribute("TPF_CONTESTO");
      LDecoder oDecode = (LDecoder) session.getAttribute("TPF_DECODER");
      LUser oU1 = (LUser) session.getAttribute("TPF_USER");
      LProperties oProps = LProperties.build(oC);

      // All the work is delegated, so another processor can call doRunExternal with its own
      // objects and follow the same path without a servlet request.
      this.doRunExternal(oCC, conn, oU1, oDecode, oProps);      				

    }

  /**
   * Questo metodo e' pubblico per poter essere chiamato anche da altri processori.
   */
  public void doRunExternal(
        LContext oCC,
        Connection oConn,
        LUser oU1,
        LDecoder oDecode,
        LProperties oProps
        ) throws TechException, UserException, OptiLockException {
           
      LTable ltLocations = oCC.getLt("DATI_locations_agenti");
      // Context tables are prepared only while DATI_locations_agenti has no rows, so a context
      // that already holds them is left as it is.
      if (ltLocations.numRows() == 0) {
        this.setupTabelleContesto(oConn, oCC);
      }
      // The environment must be set before PTProcessVerb, because the PT methods below read pt_oC
      // and pt_conn.
      this.PTSetEnvironment(oCC, oConn, oU1, oDecode, oProps);
      this.PTProcessVerb();
    }
    

    public EditorLoggingInfo getLoggingConfiguration() {
      return EditorLoggingInfo.build(4001, 4002, "TABCODE_POSSIBILI_nome_coda");
    }

    
    public List<String> requiredSecurityKeys() {
      return Str.iListOf(new String[]{"USR_QUEUE"});
    }    
    
    private void setupTabelleContesto(Connection conn, LContext oCC) throws TechException {
      
    }

    
    public void PTSelectListSql(String pt_type, String pt_cC) throws TechException {
        // The column order matters: PTImproveResultLtable reads by index, with 3 to 5 being the
        // agent lists, 6 the '-' placeholder for the summary and 12 report_to.
        String pt_c = " id_coda, nome_coda, composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2, "
            		 +" '-' as liv_agenti, wrapuptime, announcement_duration, visibility_key, q_direction, q_frontpage, report_to, "
        		     +" wb_campaigns, wb_recallmaxdays";
        String pt_s = SORTINGS[0][1];
        // Only a WithQuery request with non-empty text is restricted. The text is quoted and
        // matched as a substring of the alias, the composition or the visibility key, and anything
        // else lists the whole table.
        if (pt_type.equalsIgnoreCase("WithQuery") && pt_cC.length() > 0) {
          String pt_q = SQL.quoteString(pt_cC);
            this.PTSetPagedQuery( 
                "Restriction: " + pt_cC, 
                pt_c, 
                 " FROM code_possibili " 
                +" WHERE ( nome_coda like '%" + pt_q + "%' "
                +"      OR composizione_coda like '%" + pt_q + "%' "
                +"      OR visibility_key like '%" + pt_q + "%' )",
                pt_s );
        } else {
              this.PTSetPagedQuery( "", pt_c, " FROM code_possibili ", pt_s);
        }
    }
    
  /**
   * Conta gli elementi delle liste di agenti e segnala le code
   * che contengono agenti sconosciuti.
   */   
    public LTable PTImproveResultLtable(LTable lt) throws TechException {  
      int m, a, b, r;
      for (int n=0; n<lt.numRows(); n++) {
        String composizione = "";
        // Each list is counted by splitting on pipes. For example, members "a|b|c", spill-off
        // lists "d" and "e|f" and no report_to give the summary "3 - 1 - 2". With two report_to
        // entries it becomes "3 - 1 - 2- R(2)".
        m = this.contaElementi(lt.getS(n, 3));
        a = this.contaElementi(lt.getS(n, 4));
        b = this.contaElementi(lt.getS(n, 5));
        r = this.contaElementi(lt.getS(n, 12));
        // The HTML non-breaking space is used only when all four counts are zero, so that the cell
        // is not empty.
        if ((m+a+b+r)==0)
            composizione = "&nbsp;";
        else {
            composizione = "" + m + " - " + a + " - " + b;
            if (r != 0)
                composizione += "- R(" +r+")";
        }
        // The summary overwrites the '-' placeholder column.
        lt.putS(n, 6, composizione);
        int warn = 0;
        // Every agent in the three lists costs one COUNT query, so the time taken grows with the
        // length of the lists.
        if (    this.checkAgentsValidity(lt.getS(n, 3)).length()      != 0 ||
	            this.checkAgentsValidity(lt.getS(n, 4)).length()      != 0 ||
	            this.checkAgentsValidity(lt.getS(n, 5)).length()      != 0 ) {
          // Warning - some agents do not exist
          warn = 1;
        }
        // Column 12 is overwritten with the 0/1 unknown-agent flag. This has to happen after its
        // report_to count has been read above.
        lt.putI(n, 12, warn==0?0:1);
      }
      return lt;
    }


    public void PTValidateRecord() throws TechException, UserException {
        // The alias and the queue composition are the only fields required; the others are
        // rewritten or normalised below.
        if (!pt_oC.defined("TABCODE_POSSIBILI_nome_coda"))
            throw new UserException("Please enter an Alias for your queue");
        if (!pt_oC.defined("TABCODE_POSSIBILI_composizione_coda"))
            throw new UserException("Please enter a pipe-separated set of queues to be considered");

        // TODO:
        // We should check that the queues themselves EXIST.
        // At the moment, I can insert a wrong queue name here without any error!
        this.integerRewrite(pt_oC, "TABCODE_POSSIBILI_announcement_duration" );
        this.integerRewrite(pt_oC, "TABCODE_POSSIBILI_wrapuptime" );
        
        // Each yellow and red threshold may be left empty or set to "-", "No" or "None". Any other
        // value must parse as an expression, and the readable label is shown in the error.
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_calls_y", "Number of calls in queue - Yellow alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_ag_calls_y", "Number of agents on call - Yellow alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_ag_wait_y", "Number of agents waiting - Yellow alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_ag_pause_y", "Number of agents paused - Yellow alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_waittime_y", "Call wait duration - Yellow alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_talktime_y", "Call talking duration - Yellow alarm");
        
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_calls_r", "Number of calls in queue - Red alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_ag_calls_r", "Number of agents on call - Red alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_ag_wait_r", "Number of agents waiting - Red alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_ag_pause_r", "Number of agents paused - Red alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_waittime_r", "Call wait duration - Red alarm");
        this.validateAlarm(pt_oC, "TABCODE_POSSIBILI_sl_talktime_r", "Call talking duration - Red alarm");
        
        // The alias is trimmed before the duplicate check, so " Q1" and "Q1" count as the same
        // name.
        pt_oC.putS("TABCODE_POSSIBILI_nome_coda", pt_oC.getS("TABCODE_POSSIBILI_nome_coda").trim());
        
        // A recall period of 0 or less becomes 365, and more than 365 is rejected.
        pt_oC.putI("TABCODE_POSSIBILI_wb_recallmaxdays", this.validateMaxRecallDays(pt_oC.getI("TABCODE_POSSIBILI_wb_recallmaxdays")));
        pt_oC.putS("TABCODE_POSSIBILI_composizione_coda", this.validatePipedArguments(pt_oC.getS("TABCODE_POSSIBILI_composizione_coda")));
        pt_oC.putS("TABCODE_POSSIBILI_wb_campaigns", this.validatePipedArguments(pt_oC.getS("TABCODE_POSSIBILI_wb_campaigns")));
        
        
        int curr = pt_oC.getI("TABCODE_POSSIBILI_id_coda");
        String name = pt_oC.getS("TABCODE_POSSIBILI_nome_coda");
        // The current record id is passed along with the trimmed alias for the duplicate lookup.
        if (this.isFieldValueAlreadyPresent(curr, "nome_coda", name))
            throw new UserException("The queue you entered is already present. Check if a queue named " + name + " already exists.");
    }

    /**
     * Examples: 0 or -5 gives 365, 30 stays 30, and 400 raises a UserException.
     */
    private int validateMaxRecallDays(int i) throws UserException {
        int v = i;

        if (v > 365)
            throw new UserException("The maximum recall period is 365 days.");

        if (v <= 0)
          v = 365;
        return v;
    }

    /**
     * Normalizza una lista di valori separati da pipe: a capo e virgole
     * diventano pipe, e spazi e pipe ripetuti vengono eliminati.
     */
    private String validatePipedArguments(String sTmp) {
        String asta = "|";
        String virgola = ",";
        String csVuoto = " "; 
        // The trim comes first, so a leading or trailing separator survives as a pipe: ",a"
        // becomes "|a".
        sTmp = sTmp.trim();
        while (sTmp.indexOf("\n") > -1) sTmp = U.subst(sTmp, "\n", asta);
        while (sTmp.indexOf("\r") > -1) sTmp = U.subst(sTmp, "\r", asta);
        while (sTmp.indexOf(virgola) > -1) sTmp = U.subst(sTmp, virgola, asta);
        while (sTmp.indexOf(csVuoto + asta) > -1) sTmp = U.subst(sTmp, csVuoto + asta, asta);
        while (sTmp.indexOf(csVuoto + "\n") > -1) sTmp = U.subst(sTmp, csVuoto + "\n", asta);
        while (sTmp.indexOf(csVuoto + "\r") > -1) sTmp = U.subst(sTmp, csVuoto + "\r", asta);
        while (sTmp.indexOf(csVuoto + csVuoto) > -1) sTmp = U.subst(sTmp, csVuoto + csVuoto, csVuoto);
        while (sTmp.indexOf(asta + csVuoto) > -1) sTmp = U.subst(sTmp, asta + csVuoto, asta);
        while (sTmp.indexOf(asta + asta) > -1) sTmp = U.subst(sTmp, asta + asta, asta);
        // Example: "a, b\r\nc" becomes "a| b||c" once the line breaks and commas are replaced,
        // then "a|b||c" when the space after a pipe goes, and finally "a|b|c" when the doubled
        // pipe collapses.
        return sTmp;
    }
    
    /**
	 * Arricchisce il record caricato con lo stato AGAW, il numero di allarmi
	 * definiti e gli agenti sconosciuti presenti nelle liste.
	 */
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
    	// The flag is 1 only when the composition is a single literal queue name. "q1" gives 1,
    	// while "q1|q2", "q*", "q?" and an empty composition give 0.
    	int agaw_alabled = 0;
        // Coda abilitabile per agaw?
        String aqc = pt_oC.getS("TABCODE_POSSIBILI_composizione_coda");
        if (
                aqc.indexOf("|") == -1 
            &&  aqc.indexOf("*") == -1
            &&  aqc.indexOf("?") == -1
            &&  aqc.length() > 0 
            ) 
          agaw_alabled = 1;
    	
        // Allarmi definiti?
        String st = "SELECT "
        		+ " q_qconv_p_visible +  q_conv_p_visible +  q_acl_visible +  q_wrap_visible +  q_avgwait_visible +  q_maxwait_visible"
        		+ " +  q_n_calls_visible +  q_cph_visible +  q_qcph_visible +  q_sph_visible"
        		+ " +   qconv_p_visible +  conv_p_visible +  acl_visible +  wrap_visible +  n_calls_visible +  cph_visible"
        		+ " +  qcph_visible +  sph_visible " 
        		+" AS n_alarms "
        		+" FROM agaw_alarms WHERE queue_id = " + id;
        int n_alarms = U.cint(SQL.selectScalare(pt_conn, st));
        
        pt_oC.putS("TABCODE_POSSIBILI_agaw_runnable", agaw_alabled==0?"0":"1");
        pt_oC.putI("TABCODE_POSSIBILI_agaw_n_alarms", n_alarms);
        
        String alid ="";
 
        // Each of the three agent lists gets a matching _invalid key holding its unknown agents,
        // pipe-separated, or an empty string when all of them are known.
        alid = this.checkAgentsValidity(pt_oC.getS("TABCODE_POSSIBILI_agenti_membri"));
        pt_oC.putS("TABCODE_POSSIBILI_agenti_membri_invalid", alid);

        alid = this.checkAgentsValidity(pt_oC.getS("TABCODE_POSSIBILI_agenti_spilloff_1"));
        pt_oC.putS("TABCODE_POSSIBILI_agenti_spilloff_1_invalid", alid);
        
        alid = this.checkAgentsValidity(pt_oC.getS("TABCODE_POSSIBILI_agenti_spilloff_2"));
        pt_oC.putS("TABCODE_POSSIBILI_agenti_spilloff_2_invalid", alid);
    }

    /**
     * The count is the number of pieces U.split returns for a pipe split.
     */
    private int contaElementi(String s) {
      ArrayList<String> elementi = U.split(s, "|");
      return elementi.size();
    }

    /**
     * Example: for "a|b|c" where only a exists in agenti_noti, unknownAgents builds up as "b|c|",
     * and the trailing pipe is then removed to give "b|c".
     */
    private String checkAgentsValidity(String ag) throws TechException {
      ArrayList<String> allGt = U.split(ag, "|");
      String unknownAgents = "";
      for (int n=0; n<allGt.size(); n++) {
        String gt = allGt.get(n);
        String chk = "SELECT COUNT(*) FROM agenti_noti WHERE nome_agente='" + SQL.quoteString(gt) + "'";
        int res = SQL.selectInt(pt_conn,chk);
        if (res == 0) {
          unknownAgents = unknownAgents + gt + "|";
        }
      }
      if (unknownAgents.length() != 0) 
        unknownAgents = unknownAgents.substring(0,unknownAgents.length()-1);
      return unknownAgents;
    }


	/**
	 * Used both by this editor and as a static helper. It rewrites the context value in place, so
	 * the caller sees the normalised form.
	 */
	static public void validateAlarm(LContext oCC, String object, String readableObject) throws UserException {
		//L'allarme puo' essere vuoto. Non mi interessa ostinarmi a voler controllare.
		String al = oCC.getS(object).trim();
		if (al.length() == 0) return;  //Se non ho nulla, questo controllo non fa.
		
		if (al.equalsIgnoreCase("-") || al.equalsIgnoreCase("No") || al.equalsIgnoreCase("None")) {
			oCC.putS(object, ""); // Se ho l'allarme "-", "No", "None" ==> lo metto vuoto
			return;
		}
			
		
		//Se ho qualcosa, pero' questo qualcosa lo devo validare.
		al = U.subst(al, " ", ""); // Puo' essere qualsiasi cosa, ma non ci deve essere spazi.
		// A value that already contains <, = or > keeps its operator. A bare number is prefixed:
		// "10" becomes ">10", and "< 5" becomes "<5" once the spaces are stripped.
		if (( al.indexOf("<")>-1) || (al.indexOf("=")>-1) || (al.indexOf(">")>-1) ) 
			{ /* Ho una di quelle cose */ }
		else
		  	al = ">" + al; // Se non ho nulla di questo, metto >.
		// The normalised value is stored before it is parsed, so it remains in the context even
		// when the parse below fails.
		oCC.putS(object, al);
		
		// Ora valido
		EspressioneAlgebrica ea = new EspressioneAlgebrica();
		try {
			ea.impostaEspr(al, 1);
		} catch (TechException e) {
			// A parse failure is turned from a TechException into a UserException, so the user
			// sees which alarm field is at fault.
			throw new UserException("Invalid format for alarm: '"+readableObject+"'."
                    + " Consult the user manual for the allowed expression format.");
		}	
	}



	private void integerRewrite(LContext oC, String fName) {
		// Cerco di farne un intero, a tutti i costi.
		String s = oC.getS(fName).trim();
		// The value stored is whatever U.cint returns for the trimmed text, written back as a
		// string.
		int i = U.cint(s);
		oC.putS(fName, i + "");
	}


    public void PTCloneThisRecord(int id) throws TechException, UserException {
      // The clone's name is adjusted on nome_coda, the column that PTValidateRecord checks for
      // duplicates.
      this.fixNewRecordName("nome_coda");
    }
  
    public void PTRecordJustCloned(int cloneId, int id) throws TechException {
    }





}
