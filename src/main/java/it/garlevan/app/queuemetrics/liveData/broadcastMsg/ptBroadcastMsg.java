package it.garlevan.app.queuemetrics.liveData.broadcastMsg;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.CacheAwarePagedTransactor;
import it.garlevan.tpf.SQL;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Broadcast messages record interface
 * Table maintenance for the BROADCAST_MSG table
 */
public class ptBroadcastMsg extends CacheAwarePagedTransactor implements TpfProcessorInterface
{

	// Supported sortings.
	public static final String SORTINGS[][] = {
		{ "agc" , "ORDER BY nome_agente ASC"                  , "ORDER BY nome_agente DESC" },
		{ "agd" , "ORDER BY descr_agente ASC"                 , "ORDER BY descr_agente DESC" },
		{ "ter" , "ORDER BY current_terminal ASC"             , "ORDER BY current_terminal DESC" },
		{ "vnc" , "ORDER BY vnc_url ASC"                      , "ORDER BY vnc_url DESC" },
		{ "sup" , "ORDER BY arch_users.login ASC"             , "ORDER BY arch_users.login DESC" },
		{ "loc" , "ORDER BY locations.loc_name ASC"           , "ORDER BY locations.loc_name DESC" }
	};
	

	public ptBroadcastMsg()
	{
		PTSetup(KA.TABELLA_BROADCAST_MSG, "TABBROADCAST_MSG", "id_msg", "broadcast_msg", 30, SORTINGS);
	}

	
	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn) throws UserException, OptiLockException, TechException 
	{
	    HttpSession oS = oRequest.getSession();
	    LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
	    LDecoder oDec = (LDecoder) oS.getAttribute("TPF_DECODER");
	    LUser oU = (LUser) oS.getAttribute("TPF_USER");
	    PTSetEnvironment(oC, oConn, oU, oDec, LProperties.build(oServlet));
	    
	    // Build the queue dropdown list once, unless it is already defined
	    if (!oC.defined("TABBROADCAST_MSG__defined_lists")) defineLists();
	    
		// Process the requested verb
    	PTProcessVerb(); 
		
		// Set up the empty record to "resettare" le selectbox, checkbox etc
		oC.putS("TABBROADCAST_MSG_id_msg", "");
		oC.putS("TABBROADCAST_MSG_testo_msg", "");
		oC.putS("TABBROADCAST_MSG_tst_msg", "");
		oC.putS("TABBROADCAST_MSG_by_queue", "");
		oC.putS("TABBROADCAST_MSG_by_id_location", "");
		oC.putS("TABBROADCAST_MSG_by_id_supervisor_xx", "");
		oC.putS("TABBROADCAST_MSG_for_everyone", "");
		
		
	}
	
	/* ----------------------------------------------------------------------------------- */
	// Transactor-specific overrides for editing   
	// ------------------------------------------------------------------------------------
	
	public EditorLoggingInfo getLoggingConfiguration()
	{
		return EditorLoggingInfo.build(4031, 4032, "TABBROADCAST_MSG_id_msg");
	}

	
	private void defineLists() throws TechException
	{
		// Build the list of queues with a WHERE visibility_key is inside the list I am allowed to see
		LTable ltQueues = new LTable();
		ltQueues.putS(0,0,"-"); ltQueues.putS(0,1,"");
		
		LTable lt = SQL.selectLt(pt_conn, "SELECT nome_coda, composizione_coda, visibility_key "+
				  "  FROM `code_possibili` "+
				  " WHERE composizione_coda NOT LIKE '%*%' "+
				  "   AND composizione_coda NOT LIKE '%|%' "+
				  "   AND composizione_coda NOT LIKE '%?%' ");
		
		for (int t=0; t<lt.numRows(); t++)
		{
			// Add any queue to the list depending on my user
			String cKey = lt.getS(t,2);
			if (pt_oU.hasKey(cKey)) 
				ltQueues.addLtRow(lt, t);
		}
	
		pt_oC.putLt("TABBROADCAST_MSG__list_code", ltQueues);
		pt_oC.putS("TABBROADCAST_MSG__defined_lists", "1");
	}
	
	/**
	 * Override SQL for generic list (could be paged)
	 */
	public void PTSelectListSql(String cSelectType, String cQueryText) throws TechException
	{
		PTSetPagedQuery("No restriction ",
				 " BM.id_msg, UNIX_TIMESTAMP(BM.tst_msg), BM.testo_msg, BM.by_queue, BM.by_id_supervisor,  BM.by_id_location, " + 
				 "BM.sys_user_creazione, LO.loc_name, U.real_name, BM.for_everyone, BM.for_agentid, A.real_name ", 
				 " FROM broadcast_msg as BM  LEFT JOIN locations as LO ON BM.by_id_location = LO.id_location  "+
				 "LEFT JOIN arch_users as U ON BM.sys_user_creazione = U.user_id  LEFT JOIN arch_users as A ON BM.for_agentid = A.user_id ",
				 "ORDER BY BM.tst_msg DESC");
	}
	
  public void PTValidateRecord() throws TechException, UserException
  {
    String msg = pt_oC.getS("TABBROADCAST_MSG_testo_msg");
    String queue = pt_oC.getS("TABBROADCAST_MSG_by_queue");
    int loc = pt_oC.getI("TABBROADCAST_MSG_by_id_location");
    int superv = pt_oC.getI("TABBROADCAST_MSG_by_id_supervisor_xx");
    int forEveryone = pt_oC.getI("TABBROADCAST_MSG_for_everyone");
    int forAgentId = pt_oC.getI("TABBROADCAST_MSG_for_agentid");

    // Controlla che ci sia del testo
    if (msg.length() == 0) throw new UserException("Please enter a message");
    
    // Controlla che ci sia almeno qualcosa con cui filtrare il broadcasting, altrimenti quello broadcasta il messaggio a tutti e non voglio che succeda
    if (queue.length() == 0 && loc == 0 && superv == 0 && forEveryone == 0 && forAgentId == 0) throw new UserException("Please enter a restriction");
            
    // Se ha impostato superv_xx a 0/1, allora dobbiamo settare id_supervisor in modo corretto
    if (superv == 0) {
      // Se superv == 0 allora ha specificato "ALL SUPERVISORS" e deve essere a zero
      pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor", 0);
    } else {
      // Se superv != 0 allora ha specificato "ONLY MY SUPERVISOR", e dobbiamo usare l'utente attuale, oppure l'id che e' stato
      // specificato dall'xmlrpc
      int iSup = pt_oC.getI("TABBROADCAST_MSG_by_id_supervisor_xmlrpc");
      if (iSup == 0) iSup = Integer.parseInt(pt_oU.getUserId());
      pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor", iSup);
    }
    
    // Assegna data in modo sicuro
    if (pt_oC.getS("TABBROADCAST_MSG_tst_msg").length() == 0) pt_oC.putS("TABBROADCAST_MSG_tst_msg", U.gtDataOdierna("yyyy-MM-dd HH:mm:ss"));
  }
  
  public void PTImproveLoadedRecord(int nCodiceRecord) throws TechException, UserException
	{
    // Record loaded, muovi il valore di CHECK in modo che sia coerente con cio' che vogliamo mostrare
    if (pt_oC.getI("TABBROADCAST_MSG_by_id_supervisor") > 0) {
      // We want to broadcast to just one supervisor
      pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor_xx", 1);
    } else  {
      // We want to broadcast to all supervisors
      pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor_xx", 0);
    }
	}
  
  public void PTSetEmptyRecord() throws TechException
  {
    // In create mode, by default, broadcast to all supervisors
    pt_oC.putI("TABBROADCAST_MSG_by_id_supervisor_xx", 0);
  }
  
}
