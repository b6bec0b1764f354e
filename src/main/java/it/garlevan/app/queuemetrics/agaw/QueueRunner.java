/*
 * Computes per-agent and per-queue call-centre metrics in a loop and writes them to the database.
 * main loads settings from system properties, then checks the activation key, then calls run the
 * configured number of times. For each queue to process, run opens a run record and has
 * runRealtimeReport execute the webapp's realtime report through a ClassRunner. It then has
 * loadRealtimeData turn the tables left in the report context into metrics and alarm values.
 * Instance fields carry state between these steps: the report tables, pause-code maps, the overlap
 * structure, the contact tracker, timings and the licensed agent limit.
 */
package it.garlevan.app.queuemetrics.agaw;

import it.garlevan.app.queuemetrics.agaw.BO.AgawAgentDataRecord;
import it.garlevan.app.queuemetrics.agaw.BO.AgawAgentLoggedOn;
import it.garlevan.app.queuemetrics.agaw.BO.AgawAlarmManager;
import it.garlevan.app.queuemetrics.agaw.BO.AgawDetailedRunLog;
import it.garlevan.app.queuemetrics.agaw.BO.AgawLog;
import it.garlevan.app.queuemetrics.agaw.BO.AgentReader;
import it.garlevan.app.queuemetrics.agaw.BO.MDiChiavi;
import it.garlevan.app.queuemetrics.agaw.classRunner.ClassRunner;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.ContactTracker;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueRunner {

	
	
	/**
	 * Defaults used only when the agaw.user system property is empty; loadProperties otherwise
	 * overwrites all of them.
	 */
	String stJdbcUrl = "jdbc:mysql://localhost/queuemetrics?zeroDateTimeBehavior=convertToNull&jdbcCompliantTruncation=false&user=ldap&password=PASSWORD_PLACEHOLDER";
	String stLicenceKey = "1234";
	String stQmInstance = "D:\\progetti\\webapps\\webapps\\queuemetrics";
	String stUserName = "demoadmin";
	String stPassword = "demo";

	/**
	 * Number of times main calls run, with idleTimeMs milliseconds of sleep after each call.
	 */
	int nMainLoops = 1;
	int idleTimeMs = 10;

	String fileNameLog = "";
	boolean boKeepRunLog = false;
	String stRunLogDir = ".";

	Connection conn = null;
	AgawLog LOG = null;
	AgawDetailedRunLog DL = null;

	/**
	 * Report tables filled by runRealtimeReport from the report context and read afterwards by
	 * loadRealtimeData and its helpers for the same queue.
	 */
	LTable ltRealtime = null;
	LTable ltCallsOK = null;
	LTable ltCallsKO = null;
	LTable ltAgentCB = null;
	LTable ltAgenti = null;
	
	/**
	 * Length in seconds of the analysed interval, AGAW_dataA minus AGAW_dataDa; tst_now is its
	 * end, in epoch seconds.
	 */
	int durataAnalisi = 0;
	int tst_now = 0;
	/**
	 * Wrap pause codes, mapping code to description; filled by loadWrapPauseCodes at the start of
	 * each run.
	 */
	HashMap hmWrapPauseCodes = null;
	
	/**
	 * Pause-code maps and call overlaps used by logCodeLib.computePauseTime to split each pause
	 * into billable and non-billable net time.
	 */
	private HashMap<String, String> hmBillable = null;
	private HashMap<String, String> hmPayable = null;
	private AgentOverlaps overlapCallsStructure = null;
	
	/**
	 * Rebuilt by initContactTrackerObject at the end of each successful runRealtimeReport;
	 * computeMetricsPerAllAgents needs it, so the report must run first.
	 */
	ContactTracker obCT = null;
	
	/**
	 * loading_ms is the report run length and insert_ms the time spent in loadRealtimeData; both
	 * are written into the run record's status updates.
	 */
	int loading_ms = 0;
	int insert_ms = 0;
	
	/**
	 * Licensed agent limit, set by seeMdC. With the default of 0, loadRealtimeData skips every
	 * agent record.
	 */
	int maxAgentiConsentiti = 0;
	
	public static final String CVS_VERSION = "QueueRunner $Revision: 1.20 $";
	public static final boolean LOG_ON_STDOUT = false;

	static final Logger logger = LoggerFactory.getLogger(QueueRunner.class);



	/**
	 * Opens its own connection, reads the runner.activation key from agaw.properties under the
	 * webapp path, and validates it against the highest plex_id in dbversion. On an invalid key it
	 * waits a day before throwing, so main stops without running. On a valid key it stores the
	 * agent limit, then closes the connection.
	 */
	private void seeMdC() throws TechException {
		
		db_connect( stJdbcUrl );
		this.LOG = new AgawLog( conn, "ldr" );
		
		LProperties prop = new LProperties();
		prop.load( new File( this.stQmInstance + "/WEB-INF/agaw.properties" ) );
		String chiave = prop.getS("runner.activation", "");
		
		logger.info("Path: '" + stQmInstance + "/WEB-INF/agaw.properties'");
		logger.info("Chiave: '" + chiave + "'");
		
		String plex_id = SQL.selectScalare(conn, "SELECT max(plex_id) FROM dbversion");
		
		MDiChiavi ch = new MDiChiavi();
		
		ch.setChiave( chiave );
		ch.setPlexId(plex_id);

		if( !ch.isValid() ){
			LOG.err("Invalid activation key");
			LOG.err("Sleeping for 1 day.... just kill the process to resume.");
			goodNightSleepTight(86400);
			throw new TechException( "Invalid activation key" );
		} else{
			LOG.info("Licensed to:" + ch.getLicensee() + " agents:" + ch.getMaxAge() + " exp: " + ch.getExpireDate() );
			this.maxAgentiConsentiti = ch.getMaxAge();
		}
		
		db_close();
		
	}


	/**
	 * Keeps one connection open for the whole pass. For each queue it creates a run record, moves
	 * it to inserting and then to complete, and flushes the detailed log. The first queue whose
	 * report fails clears nRunOK, so later queues are left unprocessed. Closing stale runs and the
	 * connection still happen afterwards.
	 */
	public void run() throws TechException {
		
		// Open the database connection 		
		db_connect( stJdbcUrl );

		AgentReader reader = new AgentReader( this.conn );
		
		this.LOG = new AgawLog( this.conn, "ldr" );
		
		this.DL = new AgawDetailedRunLog();
		this.DL.setUp(boKeepRunLog, stRunLogDir);
		
		LTable ltOK = reader.fetchQueuesToProcess();
		
		this.loadWrapPauseCodes();
		
		LOG.info( CVS_VERSION + " starting - " + ltOK.numRows() + " queues to go." );
		
		long start = System.currentTimeMillis();

		long now = System.currentTimeMillis();

		int purged = reader.killExistingIncompleteRuns();
		
		if( purged > 0 ){
			LOG.warn("Killed " + purged + " incomplete runs in " + (System.currentTimeMillis() - start) + " ms" );
		}
		
		int nRunOK = 1; // useful to disable processing in case of errors
		
		for (int i = 0; i < ltOK.numRows() && nRunOK == 1; i++) {

			String stQueue = ltOK.getS(i, 0);
			// Column 5 of the queue row is the look-back, in minutes, handed to the report as
			// AGAW_lookback.
			int lookBack = ltOK.getI(i, 5);
			
			int run_id = reader.createRun_StatusQuerying( stQueue, 0, "" );
			
			DL.create( run_id );

			if ( !runRealtimeReport( stQueue, 0, lookBack, run_id ) ){
				nRunOK = 0; // Something went bad, can't continue with the processing..
			}else{

				// Runs only after runRealtimeReport succeeded, so loading_ms, tst_now and the
				// report tables belong to this queue.
				reader.updateRun_StatusInserting( loading_ms );
				
				loadRealtimeData( stQueue, reader, tst_now );
				
				reader.updateRun_StatusComplete( insert_ms );
			
				try {
					DL.flush();
				} catch (IOException e) {
					LOG.err( U.stringifyException( e ) );
				}
			}
		}
		
		int nClosed = reader.closeRunsCreatedByAPreviousExecution();
		
		LOG.warn( "Closed " + nClosed + " stale queues created by previous runs." );
	
		LOG.info( "QueueRunner terminating  - " + (System.currentTimeMillis() - now) + " ms." );

		db_close();
		
	}

	/**
	 * Returns false only when login or the transaction throws. A run that reports errors is
	 * logged, but it still reads the context and returns true. On success the context tables are
	 * copied into fields, the pause maps and overlaps are rebuilt, and the contact tracker is
	 * reset from DATI_call_status.
	 */
	private boolean runRealtimeReport( String stQueue, int idLocation,
			int lookBack, int run_id ) {

		
		ClassRunner runner = new ClassRunner();

		
		runner.setJdbcConnection( this.conn );
		runner.setWebapp( this.stQmInstance );

		runner.setUserName( this.stUserName, this.stPassword ); 

		// The four classes run in this order in one transaction: login start, initial data,
		// languages, then the realtime report that fills the context tables read below.
		runner.addClass( "it.garlevan.app.queuemetrics.autenticazione.start" );
		runner.addClass( "it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali" );
		runner.addClass( "it.garlevan.app.queuemetrics.autenticazione.caricaLingueAmmesse" );
		runner.addClass( "it.garlevan.app.queuemetrics.liveData.realtime" );

		LContext ct = runner.getObContext(); 

		ct.putS( "CODA_queuesIn", stQueue );
		ct.putI( "CODA_F_idLocation", idLocation );
		
		/***********ATTENZIONE QUESTO CODICE DEVE ESSERE MANTENUTO**/
		ct.putS( "AGAW_keep_ltOK", "1" );
		ct.putI( "AGAW_lookback", lookBack );
		             
		// An empty fileNameLog leaves CODA_file unset.
		if( fileNameLog.length() > 0 ){
			ct.putS( "CODA_file", fileNameLog );
		}
		
		try {
			runner.initContextPreFlight();
		} catch (Exception e) {
			logger.info("Login error for user " + runner.getUserName() + "\n" + U.stringifyException( e ) );
			this.LOG.err( "Login error for user " + runner.getUserName() );
			return false;
		}
		
		try {
			runner.runTransaction();
		} catch (Exception e) {
			logger.error( "Error running transaction.", e );
			return false;
		}
		                
		if( !runner.everythingOkay() ){
			logger.info( "--- Went bad - " + runner.getRunErrors() );
			
			this.LOG.err( "Q: '" + stQueue + "' L: " + idLocation + " ID#" + run_id + " - Went bad - " 
					+ runner.getRunErrors() );
		}else{
			logger.info( "Everything okay - took " + runner.getRunLengthMs() + " ms" );
			
			this.LOG.info( "Q: '" + stQueue + "' Loc: " + idLocation + " - LB: " + lookBack + " min - ID#" + run_id + " - Everything okay - took " 
					+ runner.getRunLengthMs() + " ms" );
		}
		
		this.loading_ms = runner.getRunLengthMs(); //  This contains the amount of time it took to gather data.
		
		// These getLt calls come after runTransaction, because the report classes create the
		// tables in the shared context.
		ltRealtime = ct.getLt( "REALTIME_calls" );	// This contains calls in the queue or recently humped
		ltCallsOK = ct.getLt( "CODA_ltOK" ); // This contains completed calls
		ltCallsKO = ct.getLt( "CODA_ltKO" ); // This contains abandoned calls
		ltAgenti = ct.getLt( "CODA_ltAgenti" ); // This contains agent status (historical)
		ltAgentCB = ct.getLt( "REALTIME_callbackAgents" ); // This contains agent info (during realtime reports)
		LTable ltPauseCodes = ct.getLt( "DATI_pause_codes" );
		hmBillable = AgentSessionInfoCalcHelper.loadHashMapBillables( ltPauseCodes );
		hmPayable = AgentSessionInfoCalcHelper.loadHashMapPayables( ltPauseCodes );
		this.overlapCallsStructure = AgentOverlaps.buildFromOK( ltCallsOK );
		
		// Example: AGAW_dataDa 1000 and AGAW_dataA 4600 give a 3600-second analysis ending at
		// tst_now 4600.
		this.durataAnalisi = ct.getI( "AGAW_dataA" ) - ct.getI( "AGAW_dataDa" );
		this.tst_now = ct.getI( "AGAW_dataA" );

		this.DL.w( "Queue: " + stQueue + " - Location: " + idLocation ); 
		this.DL.w( "Run duration: " + durataAnalisi + "s."); 
		
		this.DL.tst(" Start time:", ct.getI( "AGAW_dataDa" ) );
		this.DL.tst(" End   time:", ct.getI( "AGAW_dataA" ) );
		
		this.DL.w( "Run length:" + loading_ms ); 
		
		// Full table dumps are written only when the run log is kept.
		if( this.boKeepRunLog ){
			this.DL.hr( "Realtime" );
			this.DL.w( ltRealtime.dump("RT") );
			this.DL.w( ltAgentCB.dump("AC") );
			this.DL.hr( "Historical" );
			this.DL.w( ltCallsOK.dump("OK") );
			this.DL.w( ltCallsKO.dump("KO") );
			this.DL.w( ltAgenti.dump("AG") );
		}
		
		
		this.LOG.info( "Q: '" + stQueue + "' run from: " + 
				this.tst2d( ct.getI( "AGAW_dataDa" ) ) +
				" to: " + this.tst2d( ct.getI( "AGAW_dataA" ) ) 
				);
		
		initContactTrackerObject( ct.getLt( "DATI_call_status" ) );
		
		return true;
	}

	/**
	 * The timestamp is in epoch seconds, so it is widened to long before multiplying by 1000 to
	 * avoid int overflow.
	 */
	private String tst2d( int tst ){
		return new Date( ((long) (tst )) * 1000L ).toString() + " [" + tst + "]";
	}

	/**
	 * Builds one record per agent from completed calls, the contact tracker and session and pause
	 * data. It sums these into queue totals and sets the totals as the alarm manager's baselines.
	 * Then it inserts the per-agent rows, up to the licensed limit, and one per-queue row.
	 */
	public void loadRealtimeData(String stQueue, AgentReader reader,
			int tst_now) throws TechException {
		
		long start = System.currentTimeMillis();

		int inRunID = reader.getCurrentRunId();
		
		int nCallsInQueue = getNCallsQueued();
		
		int callsAbandoned = this.ltCallsKO.numRows();

		// Every realtime row that is not queued counts as handled. Example: 7 rows with 2 queued
		// gives 5 handled.
		int callsHandled = this.ltRealtime.numRows() - nCallsInQueue;
		
		int longestWait = getMaxWaitTime();
		
		int avgWait = getAvgWaitTime();
		
		int q_acl = 0;
		float q_sph = 0;
		float q_cph = 0;
		float q_qcph = 0;
		
		float q_ConvP = 0;
		float q_qConvP = 0;
		

		
		
		ArrayList arAgents = reader.getMinimalListOfAgents( stQueue );
		
		AgawAlarmManager al = reader.loadAlarmRuleset( stQueue );
		
		// Columns of the returned table follow the legend written just below: 0 agent, 1 calls, 2
		// contacts, 3 sales, 4 total call time, 5 qualified contacts.
		LTable ltPerAgent = computeMetricsPerAllAgents( this.ltCallsOK, arAgents );
		
		this.DL.hr("ltPerAgent");
		this.DL.w("Legenda: 0: agente 1: n chiamate 2: n contacts 3: n sales 4: tempo tot chiamate 5: n qualified contacts ");
		this.DL.w( ltPerAgent.dump( "" ) );
		
		
		int q_Ncalls = 0;
		int q_nConta = 0;
		int q_nQCont = 0;
		int q_nSales = 0;
		int q_durTot = 0;
		int q_totWrap = 0;
		int q_avgWrap = 0;
		int q_totSessioni = 0;
		int q_totNettoSess = 0;
		
		ArrayList arADR = new ArrayList();

		this.DL.hr( "AGENTS" );
		
		for (int i = 0; i < ltPerAgent.numRows(); i++) {
			String stAgente = ltPerAgent.getS(i, 0); 
			int nCalls = ltPerAgent.getI(i, 1);
			int nConta = ltPerAgent.getI(i, 2);
			int nQCont = ltPerAgent.getI(i, 5);
			int nSales = ltPerAgent.getI(i, 3);
			int durataChiamate = ltPerAgent.getI(i, 4);
			
			this.DL.w( "Agent:" + stAgente );
			this.DL.w( " Call:" + nCalls + " Cont:" + nConta + " QCont:" + nQCont + " Sal:" + nSales + " DurChiam:" + durataChiamate );
			
			AgawAgentLoggedOn alo = this.getAgentLoggedOnInfo( stAgente, tst_now );
			
			logger.info( "ALO: {}", alo );
			this.DL.w("  ALO: " + alo );
			
			float CPH = 0;
			float SPH = 0;
			float QCPH = 0;
			float CONV_P = 0;
			float QCONV_P = 0;

			int nettoSess = alo.getTotalNetBillableTime();
			
			// Hourly rates use net billable seconds. Example: 6 contacts in 1800 net seconds give
			// 6 × 3600 / 1800 = 12 CPH. Zero net time leaves the rates at 0.
			if( nettoSess > 0 ){
				CPH = nConta * 3600F / nettoSess;
				QCPH = nQCont * 3600F / nettoSess;
				SPH = nSales * 3600F / nettoSess;
			}
			
			CONV_P = this.rapporto( nSales, nConta );
			QCONV_P = this.rapporto( nSales, nQCont );
			
			int ACL = 0;
			int avgWrap = 0;
			// Example: 900 seconds over 3 calls gives an ACL of 300. Integer division drops the
			// remainder.
			if( nCalls > 0 ){
				ACL = durataChiamate / nCalls;
				avgWrap = alo.durataWrap / nCalls;
			}
			
			AgawAgentDataRecord ob = new AgawAgentDataRecord();
			
			ob.inRunId = inRunID;
			ob.stAgent = stAgente;
			ob.inCalls =  nCalls;
			ob.acl =  ACL;
			ob.CPH =  CPH;
			ob.SPH =  SPH;
			ob.QCPH =  QCPH;
			ob.logonStatus =  alo;
			ob.CONV_P =  CONV_P;
			ob.QCONV_P =  QCONV_P;
			ob.avgWrap =  avgWrap;
			ob.netBillableTime =  nettoSess;
			
			this.DL.w("  ADR: " + ob );
			logger.info( "ADR: {}", ob );
			
			arADR.add( ob );
			
			// Queue totals are sums of the agent values, so queue rates are weighted by each
			// agent's net time, not averaged per agent.
			q_Ncalls += nCalls;
			q_nConta += nConta;
			q_nSales += nSales;
			q_nQCont += nQCont;
			q_durTot += durataChiamate;
			q_totWrap += alo.durataWrap;
			q_totSessioni += alo.durataSessions;
			q_totNettoSess += nettoSess;
			
		}
		
		
		if( q_totNettoSess > 0 ){
			q_cph = q_nConta * 3600F / q_totNettoSess;
			q_qcph = q_nQCont * 3600F / q_totNettoSess;
			q_sph = q_nSales * 3600F / q_totNettoSess;
		}
		
		if( q_Ncalls > 0 ){
			q_acl = q_durTot / q_Ncalls;
			q_avgWrap = q_totWrap / q_Ncalls;
		}
		
		q_qConvP = this.rapporto( q_nSales, q_nQCont );
		q_ConvP = this.rapporto( q_nSales, q_nConta );
		
		// The queue baselines are set before any per-agent insert, and each insert receives the
		// same alarm manager.
		al.setBaseCphSph( q_cph, q_sph, q_qcph, q_ConvP, q_qConvP );
		al.setBaseDurate( q_acl, q_avgWrap, q_Ncalls );
		
		if( arADR.size() > this.maxAgentiConsentiti ){
			LOG.err( "Too many agents for queue - inserting only the first " + this.maxAgentiConsentiti + " entries");
		}

		// ltPerAgent is sorted by agent name, so the agents kept under the limit are the first
		// ones alphabetically.
		for (int i = 0; i < arADR.size(); i++) {
			AgawAgentDataRecord adr = (AgawAgentDataRecord) arADR.get( i );
			
			if (i < this.maxAgentiConsentiti) {
				reader.insertMetricsPerAgent( adr, al );
			} else {
				LOG.warn("- Skipping entry: " + adr.stAgent);
			}

		}

		DL.hr(" QUEUE ");
		DL.w( " q_Ncalls:" + q_Ncalls + " q_nConta:" + q_nConta + " q_nSales:" + q_nSales + " q_nQCont:" + q_nQCont + " q_durTot:" + q_durTot + " q_totWrap:" + q_totWrap + " q_totSessioni:" + q_totSessioni + " q_totNettoSess:" + q_totNettoSess); 
		DL.w( " q_acl:" + q_acl + " q_sph:" + q_sph + " q_qcph:" + q_qcph + " q_ConvP" + q_ConvP + " q_qConvP" + q_qConvP + " q_avgWrap:" + q_avgWrap + " q_avgWait:" + avgWait );
		
		
		// Each metric is passed next to the alarm value the manager computes for it.
		reader.insertMetricsPerQueue( inRunID,
			q_Ncalls,
			ltPerAgent.numRows(),
			callsAbandoned,
			callsHandled,
			nCallsInQueue,
			al.getAl_qu_MaxCalls( nCallsInQueue ),
			longestWait,
			al.getAl_qu_WaitTime( longestWait ),
			q_acl,
			al.getAl_qu_ACL( q_acl ),
			q_sph,
			al.getAl_qu_SPH( q_sph ),
			q_cph ,
			al.getAl_qu_CPH( q_cph ),
			q_qcph,
			al.getAl_qu_QCPH( q_qcph ),
			q_ConvP ,
			al.getAl_qu_ConvP( q_ConvP ),
			q_qConvP,
			al.getAl_qu_QConvP( q_qConvP ),
			q_avgWrap,
			al.getAl_qu_Wrap( q_avgWrap ),
			avgWait,
			al.getAl_qu_AvgWait( avgWait ) );

		this.insert_ms = (int)(System.currentTimeMillis() - start); 
		
	}
	

	/**
	 * Counts completed calls and sums their durations per agent, using column 6 for the agent and
	 * column 4 for the duration. Each call's column 12 key is fed to the contact tracker. Listed
	 * agents with no calls are added with a count of 0. The tracker's contacts, sales and
	 * qualified contacts then fill columns 2, 3 and 5, and the summed duration fills column 4.
	 */
	private LTable computeMetricsPerAllAgents(LTable ltCallsOK, ArrayList arAgents) {

		LCounterHash cOccurrencies = new LCounterHash();
		LCounterHash cDurations = new LCounterHash();

		for (int i = 0; i < ltCallsOK.numRows(); i++) {
			String stAgent = ltCallsOK.getS(i, 6 );
			String checkKey = ltCallsOK.getS(i, 12 );
			int nCallDuration = ltCallsOK.getI( i, 4 );
			cOccurrencies.increment(stAgent);
			cDurations.add(stAgent, nCallDuration);

			obCT.measureEntry( stAgent, checkKey );
			
		}

		for (int i = 0; i < arAgents.size(); i++) {
			// Listed agent names are lower-cased before the lookup, while call rows use their
			// agent string as it appears in the data.
			String agName = ((String) arAgents.get(i)).toLowerCase();
			if (!cOccurrencies.defined(agName)) {
				cOccurrencies.add(agName, 0); // Agent has no calls, but a sum of 0 for
										// our agent
			}
		}

		// Now compute all the rest
		LTable ltPerAgent = cOccurrencies.getTable();
		
		for (int i = 0; i < ltPerAgent.numRows(); i++) {
			String agName = ltPerAgent.getS(i, 0);

			ContactTracker.ContactSlot obCS = obCT.getResultEntry( agName );
			
			// Agents the tracker has no result for keep whatever columns 2, 3 and 5 hold in the
			// counter table.
			if( obCS != null ){
				ltPerAgent.putI(i, 2, obCS.nContacts );
				ltPerAgent.putI(i, 3, obCS.nSales );
				ltPerAgent.putI(i, 5, obCS.nQContacts );
			}
			
			ltPerAgent.putI(i, 4, cDurations.getVal( agName ) );
		}

		ltPerAgent.sort( 0, true ); // N.B.: This is by agent !!

		return ltPerAgent;
	}

	/**
	 * Combines realtime rows from ltAgentCB, which are open sessions counted up to tst, with
	 * historical rows from ltAgenti, which are closed sessions from start to end. Status, lastInfo
	 * and pauseCode come from the last matching realtime row. Session and pause totals add up
	 * across all matching rows.
	 */
	private AgawAgentLoggedOn getAgentLoggedOnInfo(String stAgente, int tst ) {

		AgawAgentLoggedOn obA = new AgawAgentLoggedOn();
		
		obA.status = "off";
		obA.lastInfo = 0; // last time something happened
		obA.pauseCode = ""; // in case of pauses, the pause code

		Overlaps sessioneOverlaps = this.overlapCallsStructure.byAgent(stAgente);

		for( int i = 0; i < ltAgentCB.numRows(); i++ ){
			
			if( ltAgentCB.getS(i, 1).equalsIgnoreCase( stAgente ) ){
				
				// A non-zero column 6 is the start of the current pause. The open pause is timed
				// from that start to tst, in addition to the earlier pauses held in column 10.
				if( ltAgentCB.getI(i, 6) > 0 ){
					// Agent is in pause
					obA.status = "pau";
					obA.lastInfo = ltAgentCB.getI(i, 6);
					obA.pauseCode =  ltAgentCB.getS(i, 5);
					
					obA.nSessions += 1;
					// Example: a session started at 1000 with tst 4600 adds 3600 seconds.
					obA.durataSessions += tst -  ltAgentCB.getI(i, 2);
					
					// Session is in PAUSE
					obA.nPauses += 1;

					int pauseStart = ltAgentCB.getI(i, 6);

					AgentPause ap = new AgentPause( pauseStart, tst, obA.pauseCode );

					logCodeLib.PauseTimes obPT = logCodeLib.computePauseTime(ap, this.hmBillable, this.hmPayable, sessioneOverlaps );
					int pauseDur = obPT.getNetBillableTime() + obPT.getNetNonBillableTime();
					obA.durataPauses += pauseDur;
					obA.billablePause += obPT.getNetBillableTime();
					obA.notBillablePause += obPT.getNetNonBillableTime();

					// Pause time counts as wrap time only when its code is a wrap code loaded from
					// pause_codes.
					if( this.hmWrapPauseCodes.containsKey( obA.pauseCode ) ){
						obA.durataWrap += pauseDur;
					}
					
				}else{
					// Agent is ready
					obA.status = "on";
					obA.lastInfo = ltAgentCB.getI(i, 2);
					obA.pauseCode = "";
					
					obA.nSessions += 1;
					obA.durataSessions += tst -  ltAgentCB.getI(i, 2);
					
				}
				
				Pauses pauseList = (Pauses) ltAgentCB.getObject(i, 10 );
								
				this.aggregatePausesInfo( pauseList, sessioneOverlaps, obA );

			}
		}
		
		for( int i = 0; i < ltAgenti.numRows(); i++ ){
			
			if ( ltAgenti.getS(i, 0 ).equalsIgnoreCase( stAgente )) {

				// Historical session length is end (column 2) minus start (column 1).
				int sessionDur = ltAgenti.getI(i, 2) - ltAgenti.getI(i, 1);
				obA.nSessions += 1;
				obA.durataSessions += sessionDur;
				

				Pauses pauseList = (Pauses) ltAgenti.getObject(i, 9);

				this.aggregatePausesInfo( pauseList, sessioneOverlaps, obA );
			}
		}

		return obA;
	}


	/**
	 * Adds each pause's net billable and non-billable time to the agent totals, after overlap
	 * handling by computePauseTime. A null list adds nothing.
	 */
	private void aggregatePausesInfo(Pauses pauseList, Overlaps sessioneOverlaps,
			AgawAgentLoggedOn obA) {

		if( pauseList != null ){

			for( AgentPause ap : pauseList.getPauseList() ){
				
				String pauseCode = ap.getPauseCode();
				logCodeLib.PauseTimes obPT = logCodeLib.computePauseTime(ap, this.hmBillable, this.hmPayable, sessioneOverlaps );
				int pauseDur = obPT.getNetBillableTime() + obPT.getNetNonBillableTime();

				obA.nPauses += 1;
				obA.durataPauses += pauseDur;
				obA.billablePause += obPT.getNetBillableTime();
				obA.notBillablePause += obPT.getNetNonBillableTime();

				if( this.hmWrapPauseCodes.containsKey( pauseCode ) ){
					obA.durataWrap += pauseDur;
				}
				
			
			}
		}


	}



	/**
	 * A realtime row with 0 in column 3 counts as a call still waiting in queue.
	 */
	private int getNCallsQueued() {

		int n = 0;
		
		for( int i = 0; i < ltRealtime.numRows(); i++ ){
			if( ltRealtime.getI(i, 3) == 0 ){
				n++;
			}
		}
		
		return n;
	}

	/**
	 * Waits are measured from column 2 to the current wall clock, not to tst_now. Returns 0 when
	 * nothing is queued.
	 */
	private int getMaxWaitTime() {
		int max_wait = 0;
		int w = 0;
		int now = (int)( new java.util.Date().getTime() / 1000);
		
		for( int i = 0; i < ltRealtime.numRows(); i++ ){
			if( ltRealtime.getI(i, 3) == 0 ){
				w = now - ltRealtime.getI(i, 2);
				if( w > max_wait ){
					max_wait = w;
				}
			}
		}
		
		return max_wait;
	}

	
	/**
	 * Example: queued calls that entered 30 and 90 seconds ago give (30 + 90) / 2 = 60.
	 */
	private int getAvgWaitTime() {
		int total_wait = 0;
		int nentries = 0;
		
		int now = (int)( new java.util.Date().getTime() / 1000);
		
		for( int i = 0; i < ltRealtime.numRows(); i++ ){
			if( ltRealtime.getI(i, 3) == 0 ){
				total_wait = (now - ltRealtime.getI(i, 2)) + total_wait;
				nentries++;
			}
		}

		if( nentries > 0 ){
			return total_wait / nentries;
		}else{
			return 0;
		}
	}



	/**
	 * Each call status row registers its code with its contact, ringed and sale flags, a flag
	 * being set when its column is greater than 0. Column 2 is contact, column 4 is ringed and
	 * column 3 is sale, passed in that order to addCode.
	 */
	private void initContactTrackerObject( LTable ltDS ){
		this.obCT = new ContactTracker();
		
		String ds = "";
		int isRinged = 0;
		int isContact = 0;
		int isSale = 0;
		
		for( int i = 0; i < ltDS.numRows(); i++ ){

			ds =  ltDS.getS(i, 0 );
			isContact = ltDS.getI(i, 2 );
			isSale = ltDS.getI(i, 3 );
			isRinged = ltDS.getI(i, 4 );
			
			obCT.addCode( ds,
				isContact > 0, 
				isRinged > 0,
				isSale > 0 );
			
		}
		
		// setUnknown receives false for all three flags.
		obCT.setUnknown( false, false, false );
	}
	
	
	public int getNumberOfLoops() {
		return nMainLoops;
	}

	public int getIdleTime() {
		return idleTimeMs;
	}


	// Apro la connessione
	public void db_connect( String jdbcURL ) throws TechException {
		// The URL is opened with the MariaDB JDBC driver class.
		conn = SQL.openConnection("org.mariadb.jdbc.Driver", jdbcURL );
	}
	
	// chiudo la connessione
	public void db_close() throws TechException {
		SQL.closeConnection( conn );
		conn = null;
	}
	
	/**
	 * Settings are loaded before the key check, so seeMdC uses the configured JDBC URL and webapp
	 * path. Any exception ends all loops and is logged at info level.
	 */
	public static void main( String [] args ){
		
		QueueRunner obMn = new QueueRunner();

		logger.info( "============");
		
		try{

			obMn.loadProperties();

			obMn.seeMdC();

			for( int i = 0; i < obMn.getNumberOfLoops(); i++ ){
				obMn.run();

				int idleTime = obMn.getIdleTime();
				
				logger.info( "I'm feeling sleepy.... for " + idleTime + "ms");
				
				if( idleTime > 0 ){
					Thread.sleep( (long)idleTime );
				}
				
				logger.info( "I am awake");
				
			}
			
			
		}catch (Exception e) {
			logger.info( U.stringifyException( e ) );
		}
		
	}


	/**
	 * The agaw.user system property acts as the switch. When it is non-empty, every other field is
	 * overwritten too, and an unset property yields an empty string.
	 */
	public void loadProperties() throws TechException {
		if( this.gp("agaw.user").length() > 0 ){

			this.stUserName = this.gp("agaw.user");
			this.stPassword = this.gp("agaw.password");
			this.stJdbcUrl = this.gp( "agaw.jdbc" );
			this.stQmInstance = this.gp( "agaw.qmInstance" );
			this.nMainLoops =  U.cint( this.gp("agaw.nLoops") );
			this.idleTimeMs = U.cint( this.gp("agaw.idle") );
			this.fileNameLog = this.gp("agaw.file");
			
			this.stRunLogDir = this.gp("agaw.runlogdir");
			this.boKeepRunLog = this.gp("agaw.runlog").equalsIgnoreCase("true");
			
		}
		
		logger.info( "QM User name: " + this.stUserName );
		logger.info( "QM password:  " + ( this.stPassword.length() > 0 ? "********" : "" ) );
		logger.info( "QM path:      " + this.stQmInstance );
		// the password embedded in the JDBC URL is masked
		logger.info( "JDBC URI:     " + this.stJdbcUrl.replaceAll( "password=[^&]*", "password=********" ) );
		logger.info( "Number of loops:         " + this.nMainLoops );
		logger.info( "Idle time between loops: " + this.idleTimeMs + " ms" );
		logger.info( "Keep run log: " + this.boKeepRunLog );
		logger.info( "Run log dir: " + this.stRunLogDir );
		
	}


	/**
	 * Returns an empty string for an absent system property, so callers can call length and
	 * equalsIgnoreCase without a null check.
	 */
	private String gp( String key ){
		String rsp = System.getProperty( key );
		
		if( rsp == null ){
			return "";
		}else{
			return rsp;
		}
		
	}

	private void setProperty( String nome, String valore ){
		System.setProperty( nome, valore);
	}

	private void setDebugMode(){
		setProperty("agaw.user","demoadmin");
		setProperty("agaw.password","demo");
		setProperty("agaw.jdbc","jdbc:mysql://localhost/queuemetrics?zeroDateTimeBehavior=convertToNull&jdbcCompliantTruncation=false&user=queuemetrics&password=PASSWORD_PLACEHOLDER" );
		setProperty("agaw.qmInstance", "D:\\progetti\\webapps\\webapps\\queuemetrics");
		setProperty("agaw.nLoops","1");
		setProperty("agaw.idle","1");
		setProperty("agaw.file","sql:PP");
		setProperty("agaw.runlogdir","D:/logs");
		setProperty("agaw.runlog","false");
		
	}

	private void loadWrapPauseCodes() throws TechException {
		this.hmWrapPauseCodes = new HashMap();
		// Only codes with pauseType 'w' are loaded; the description is stored but only the keys
		// are consulted.
		LTable ltWrapCodes = SQL.selectLt( this.conn, "SELECT pcode, pcode_desc FROM pause_codes WHERE pauseType = 'w' ");
		for( int i = 0; i < ltWrapCodes.numRows(); i++ ){
			this.hmWrapPauseCodes.put( ltWrapCodes.getS(i, 0), ltWrapCodes.getS(i, 1));
		}
	}

	
	/**
	 * Returns 0 when the divisor is zero. Example: 2 sales over 8 contacts gives 0.25.
	 */
	private float rapporto(int a, int b) {
		if (b == 0) {
			return 0;
		} else {
			return (float)a / b;
		}
	}
	

	/**
	 * Converts seconds to milliseconds in int arithmetic. Example: 86400 seconds gives 86,400,000
	 * ms.
	 */
	private void goodNightSleepTight( int nSecondi ){
		U.waitMs( nSecondi * 1000 );
	}


}
