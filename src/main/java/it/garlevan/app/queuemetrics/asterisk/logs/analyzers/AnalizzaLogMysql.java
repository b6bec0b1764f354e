package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import ch.garlevan.app.queuemetrics.reports.settings.QLogTableSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.ServerInfo;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser di un singolo log della tabella MYSQL
 * Per ora si riferisce alle chiamate come ad un file che viene letto riga per riga
 * La logica è riutilizzata e la si salva nel file temporaneo.
 * 
 * Cosi' si riuniscono i parser FILE o MYSQL.
 */
public class AnalizzaLogMysql extends AnalizzaLog {

    static final Logger logger = LoggerFactory.getLogger(AnalizzaLogMysql.class);


	// --- oggetto stesso
	String 	stConfigParameters 	= "";
	/**
	 * stPartition and stPreset come from the "partition|preset" pathname parsed in init.
	 */
	String  stPartition			= "";
	String	stPreset			= "1";
	int		nRigheLette			= 0;
	Connection conn				= null;
    private QLogTableSettings tbl = null;
    String  lastTimeId = ""; 
    String  lastIncrement = "";
    
    /** Posizione del TIMEID */
    final int COL_TIMEID		= 0;
    
    /** Posizione del campo incrementale */
    final int COL_INCREM		= 10;

	
    /** Lo usiamo quando non si conosce il preset */
    public static final String DEFAULT_PRESET = "1";
	
	// **************************************************
	public void init(String servername, String pathname, Connection conn, QlogParserSettings qps) throws UserException {
		// super.init must run first because it sets parserSettings, which is read at the end of
		// this method.
		super.init(servername, pathname, conn, qps);
		this.conn		= conn;
		this.stConfigParameters	= pathname;
		stPartition = pathname;
		stPreset	= DEFAULT_PRESET;
		
		// leggo i parametri supplementari: "partizione|preset"
		
		Matcher m = Pattern.compile("^(.*?)\\|(.*?)$", Pattern.CASE_INSENSITIVE).matcher(pathname);
		// The lazy groups split at the first pipe. "p1|2" gives partition p1 and preset 2. "p1|"
		// gives preset 1. "a|b|c" gives a and "b|c". Without a pipe, the whole pathname is the
		// partition.
		if (m.find()) {
			stPartition = m.group(1);
			stPreset 	= m.group(2);
			
			if (stPreset.length() == 0) {
				stPreset = DEFAULT_PRESET;
			}
		}
		
		// tbl must be set before any SQL is built, since every query helper reads it.
		tbl = super.parserSettings.getSqlTablePreset(stPreset);

	};
	
	// ****************************************
	private String getSqlPartition() {
	    // The clause ends in " AND ", so callers always follow it with a condition or " 1 ". It is
	    // empty when the table has no partition field.
	    String rv = "";
	    if (tbl.stFieldPartition.length() > 0)
	        rv = Str.str(SQL.qfld(tbl.stFieldPartition), "=" , SQL.qq(stPartition),  " AND ");
	    return rv;
	}
	
	// ****************************************
	private String getSqlFields() {
// "TimeId", "CallId", "Queue", "Agent", "Verb", "Data1", "Data2", "Data3", "Data4", "Data5", "Incremental"
	    return Str.str(
	            calcFieldName(tbl.stFieldTimeId)	, " , ",
	            calcFieldName(tbl.stFieldCallId)	, " , ",
	            calcFieldName(tbl.stFieldQueue)		, " , ",
	            calcFieldName(tbl.stFieldAgent)		, " , ",
	            calcFieldName(tbl.stFieldVerb)		, " , ",
	            calcFieldName(tbl.stFieldData1)		, " , ",
	            calcFieldName(tbl.stFieldData2)		, " , ",
	            calcFieldName(tbl.stFieldData3)		, " , ",
	            calcFieldName(tbl.stFieldData4)		, " , ",
	            calcFieldName(tbl.stFieldData5)		, " , ",
	            calcFieldName(tbl.stFieldIncr)
	            );
	}
	
	// *************************************************************
	private String calcFieldName(String fld) {
	    // An empty field name becomes the literal '' so the query always returns 11 columns. This
	    // keeps COL_TIMEID at 0 and COL_INCREM at 10.
	    if (fld.length() > 0)
	        return SQL.qfld(fld);
	    else
	        return "''";
	}
	
	public int getNRigheLette() {
		return nRigheLette;
	}
	
	// **************************************************
	public String getPartition() {
		return stPartition;
	}
	
	// **************************************************
	public String getPreset() {
		return stPreset;
	}
	
	// **************************************************
	public void loadLogInfo(int lRichiesta) throws TechException {
	    // The RAM row cache is used only when the settings enable it and the superclass allows
	    // caching.
	    if (super.parserSettings.useRamRowCache && super.boCachingAllowed)
            loadLogInfo_ramCached(lRichiesta); 
	    else
	        loadLogInfo_classic(lRichiesta);
	}
	
	   // ******************************************************
    /** TIMEID
     *  CALLID, QUEUE,  AGENT, VERB, DATA1, DATA2, DATA3, DATA4, DATA5 
     */
	public void loadLogInfo_classic(int lRichiesta) throws TechException {
		// costruiamo un file temporaneo, poi usiamo la stessa
		// identica routine di AnalizzaLogFileAmc.
		
		// creo un nome di file temporaneo
		String tempFile = getTempFileName();
		String sql = "";
		try {
            // Riporto il tempo di questa finestra
            int tstIn  = tstInizio;
            int tstOut = tstFine;

	        // tstInizio and tstFine are shifted by tzOffset before being compared with the table's
	        // time field.
	        int t1 = (int) (tstInizio	- tzOffset); 	// epoch - time zone
	        int t2 = (int) (tstFine	- tzOffset);
	        
	        // Devo aggiungere una riga per il lookback
	        int t1h = t1 - super.parserSettings.lookbackHotdesking;
	        	        
	        // CHiamo con gli SQL presi DAL FILE DI SETTINGS
	        String stMysqlDin		= formatTimestamp(t1);
	        String stMysqlData		= formatTimestamp(t2);
	        String stMysqlDinH      = formatTimestamp(t1h);
	        
	        long tStart =	System.currentTimeMillis();
	        
	        // devo mostrare anche le righe HD ?
	        String sqlPartition = getSqlPartition();
	        
	        // Hotdesk lookback rows are written first. createTemporaryFile appends, so they
	        // precede the window rows in the file.
	        if (super.parserSettings.lookbackHotdesking > 0) {
		        // Faccio la query sulle righe di lookback
		        sql = Str.str("SELECT ",
                        getSqlFields(),
                        "  FROM ", tbl.stTable, " WHERE " ,
                        SQL.qfld(tbl.stFieldVerb), " = 'HOTDESK' ",
                        "  AND     (", SQL.qfld(tbl.stFieldTimeId), " >= ", stMysqlDinH, " AND " ,
                        SQL.qfld(tbl.stFieldTimeId), "<= ", stMysqlDin, ") ",
                        "  AND " , sqlPartition, " 1 ",
                        " ORDER BY ", tbl.stFieldTimeId, " ASC ");
		        
		        createTemporaryFile(tempFile, sql, conn);
		        
		        // Abbasso il border a T1h per le prossime cose
		        // The start is lowered so the parser keeps the lookback rows. It is restored after
		        // parsing.
		        super.tstInizio	= t1h; 	// epoch - time zone, spostato sulla sinistra
	        }

	        String stCoda =	creaFiltroCode(
	                new ArrayList<String>(super.getCodeIncluse()));
	        
	        sql =
	            Str.str(
	                    " SELECT ", getSqlFields(), "   FROM ", tbl.stTable, "  WHERE ",
	                    sqlPartition, "       (", SQL.qfld(tbl.stFieldTimeId), " >= ", stMysqlDin,
	                    " AND ", SQL.qfld(tbl.stFieldTimeId), "<= ", stMysqlData, " ) ",
	                    stCoda,
	                    "  ORDER BY ",SQL.qfld(tbl.stFieldTimeId), " ASC ",
	                    sqlIncr());
	        
			// Riempie il file temporaneo partendo da una query SQL
			createTemporaryFile(tempFile, sql, conn);
	
	        // spd_MysqlMs covers both queries and the file writes, but not the parse.
	        long tStart_2 =	System.currentTimeMillis();
	        
			// Riporta il nome del file all'oggetto del parser
			super.setFileLog(tempFile);	
			// Carica il file temporaneo
 			super.loadLogInfo(lRichiesta);
 			
 			super.tstInizio	= tstIn; 	// epoch - time zone, repristino
 			super.tstFine 	= tstOut;
	
	        // Calcolo tempi passati in mysql
	        spd_MysqlMs				= (int) (tStart_2 - tStart);
	        // nRigheLette is reset by each createTemporaryFile call, so it counts only rows from
	        // the main query.
	        spd_MysqlRows			= nRigheLette;
		} finally {
			// The temp file is removed even if a query or the parse fails.
			removeFile(tempFile);
		}
	}

	public void loadLogInfo_ramCached(int lRichiesta) throws TechException {
	    QlogSingletonHandler qsh = QlogSingletonHandler.getInstance();
	    
        long tStart =   System.currentTimeMillis();
        int tstIn  = tstInizio;
        int tstOut = tstFine;
        int t1 = (int) (tstInizio	- tzOffset);     // epoch - time zone
        int t2 = (int) (tstFine	- tzOffset);
        
        int t1h = t1;
        if (super.parserSettings.lookbackHotdesking > 0)
            t1h = t1 - super.parserSettings.lookbackHotdesking;

        // The widened window is set only for the parse below. Both ends are restored right after
        // it.
        super.tstInizio = t1h;
        super.tstFine = t2;
        
        List rows = qsh.fetchData(stPartition, stPreset, t1, t2, super.parserSettings, conn);
        nRigheLette = rows.size();
        super.loadLogInfo_fromRows(rows, lRichiesta);

        super.tstInizio = tstIn;
        super.tstFine = tstOut;
        // Unlike the classic path, this timing includes the parse as well as the fetch.
        spd_MysqlMs              = (int) (System.currentTimeMillis() - tStart);
        spd_MysqlRows            = nRigheLette;
	}
	
	// ******************************************************
	private String creaFiltroCode(List<String> lstQ) {
		// A "*" anywhere in the list disables the queue filter.
		for (String q : lstQ) {
			if (q.equals("*")) 
				return "";
		}
				
        // "" and "NONE" are always included, so rows without a queue survive. An empty list still
        // yields an IN over those two values.
        ArrayList<String> ar = new ArrayList<String>();
        ar.add("");
        ar.add("NONE");
        ar.addAll(lstQ);
        return " AND " + SQL.clauseIn(tbl.stFieldQueue, ar);
	}

	public void loadAttivitaAgente(String pstAgente, int timeFrame)	throws TechException 
	{
		if (super.parserSettings.useRamRowCache && super.boCachingAllowed)
		    loadAttivitaAgente_ramCached(pstAgente, timeFrame);
		else
		    loadAttivitaAgente_classic(pstAgente, timeFrame);
	}
	
	   // ********************************************************************
    /** Legge le attivita' di un singolo agente fino alla fine del Log.
     */
	public void loadAttivitaAgente_classic(String pstAgente, int timeFrame) throws TechException {
		// creo un nome di file temporaneo
		String tempFile = getTempFileName();
		String sqlPartition = getSqlPartition();

		try {
	        // The window ends at the current epoch second. For example, with timeFrame 3600 and a
	        // lookback of 86400, hotdesk rows are read from now-90000 up to now-3600.
	        int lTimeDin	= (int) (System.currentTimeMillis() / 1000);
	        int lTimeDinL	= lTimeDin - timeFrame;
        	        
	        int lTimeDinHdsk = lTimeDin - (timeFrame + super.parserSettings.lookbackHotdesking);
	        int lTimeData 	= lTimeDin;
	        
// CHiamo con gli SQL presi DAL FILE DI SETTINGS
	        String stMysqlDin		= formatTimestamp(lTimeDinL);
	        String stMysqlData		= formatTimestamp(lTimeData);
	        
	        String stMysqlFullDin   = formatTimestamp(lTimeDinHdsk);
	        
	        // --- Fase 0: Hotdesking ***************************************
	        if (super.parserSettings.lookbackHotdesking > 0) {
	            String sql0 = "SELECT " +
	                    getSqlFields(   ) +
	                    "  FROM " + tbl.stTable + " WHERE " +
	                    tbl.stFieldVerb + " = 'HOTDESK'    AND  ( " +  
	                    tbl.stFieldTimeId + " >= " + stMysqlFullDin + "       AND " +
	                    tbl.stFieldTimeId + " <= " + stMysqlDin + "  )   AND " +
	                    sqlPartition + " 1 " + 
	                    " ORDER BY " + tbl.stFieldTimeId + " ASC ";
	            
	            // Hotdesk rows go into the file ahead of the main rows, as in loadLogInfo_classic.
	            createTemporaryFile(tempFile, sql0, conn);
	        }
	        
	        // --- Fase 1: riempo il file temporaneo
	        
	        // il parser non funzionerebbe piu' con le righe
	        // che partono a meta' perche' quelli che iniziano nel
	        // periodo intermedio non vengono inclusi dopo.
	        //
	        // per cui alla fase 1, quella dove popolo il file
	        // devo dargli tutto il contenuto di tutte le righe
	        // necessarie sin da aprincipio ed anche lui deve cacher
	        // le righe che apre ma chiude piu' avanti.
	        // Alcune verbs vengono escluse dall'elenco.
			createTemporaryFile(tempFile,
	                " SELECT " + 
	                getSqlFields(	) +
	                "   FROM " + tbl.stTable + "  WHERE " +
	                sqlPartition + 
	                "        ( " + tbl.stFieldTimeId + " >=  " + stMysqlDin + "       AND " + 
                    tbl.stFieldTimeId + " <=  " + stMysqlData + " )       AND " + tbl.stFieldVerb + " NOT IN " +
                    "( 'RINGNOANSWER', 'AGENTATTEMPT', 'HEARTBEAT' )  " +
	                " ORDER BY " + tbl.stFieldTimeId + " ASC " +
	                sqlIncr(),
	                conn);

			// Riporta il nome del file all'oggetto del parser
			super.setFileLog(tempFile);	
			// Carica il file temporaneo
	 		super.loadAttivitaAgente(pstAgente, 100000000); /* DATO cablato */

		} finally {
			removeFile(tempFile);
		}
	}

	// **************************************************
	public void loadAttivitaAgente_ramCached(String pstAgente, int secMin) throws TechException {  
	    QlogSingletonHandler qsh = QlogSingletonHandler.getInstance();
        // The window covers the last secMin seconds up to now. No hotdesk lookback is added on
        // this path.
        long lTimeData  = (int) (System.currentTimeMillis() / 1000);
        long lTimeDin  = lTimeData -secMin;
        List rows = qsh.fetchData(stPartition, stPreset, (int) lTimeDin, (int) lTimeData, super.parserSettings, conn);
    
        super.setAgenteFiltro(pstAgente);
        // "*" makes the queue filter accept every queue, so only the agent filter applies.
        super.addCodaInclusa("*");    // prendi tutto
        super.loadLogInfo_fromRows(rows, 0);
	}

	// **************************************************
	public String getTempFileName() throws TechException {
	    String tempFilePrefix = "garlevan_qm_";
		String tempFileSuffix = ".log";
		File f = null;
 
		try {
			// createTempFile creates a unique empty file on disk. Every query then appends to this
			// path.
			f = File.createTempFile(tempFilePrefix, tempFileSuffix);
			return f.getCanonicalPath();
		} 
		catch (IOException ex) {
			throw new TechException("It is not possible to create a temporary file. - " + U.stringifyException(ex));
		}
		catch (SecurityException ex1) {
			throw new TechException("Java security currently prevents the creation of a temporary file. - " + U.stringifyException(ex1));
		}
	}
	
	private void removeFile(String fName) {
		try {
			File f = new File(fName);
			f.delete();
		} 
		catch (Exception e) {
			logger.warn("Could not delete file '{}'", fName, e);
		} 
	}

	// **************************************************
	private void createTemporaryFile(String stFile,  String sql, Connection conn) throws TechException 
	{
		Statement stmt = null;
		ResultSet rst = null;
		FileOutputStream fwOut = null;
		BufferedWriter fOut = null;
		int x;
		String st;
		StringBuilder sb;
		try 
		{
			stmt = 
				conn.createStatement(			
	ResultSet.TYPE_FORWARD_ONLY, 
	                ResultSet.CONCUR_READ_ONLY
				);
			
			// The forward-only, read-only statement with a fetch size of 2000 lets rows be written
			// as they arrive.
			stmt.setFetchSize(2000);
			
			rst = stmt.executeQuery(sql);
			int nColonne = rst.getMetaData().getColumnCount();
			// The count is reset on each call, so it reflects only the last query.
			nRigheLette	 = 0; // reset

			// Append mode is required so that the main query adds to the hotdesk rows instead of
			// overwriting them.
			fwOut   = new FileOutputStream(stFile, true);
			OutputStreamWriter out = new OutputStreamWriter(fwOut, "UTF-8");
			fOut = new BufferedWriter(out);
			
			while (rst.next()) 
			{
				sb = new StringBuilder();
				// Each value is followed by '|', the last one included, so an 11-column row has 11
				// pipes before the newline.
				for (x=0; x<nColonne; x++) {
					st = rst.getString(x+1);
	// il timestamp puo' arrivare dal mysql come DATA invece che come numero:
	// va ri convertito						
					if (x == COL_TIMEID) {
					    // Date-typed times are turned into epoch seconds so that every row in the
					    // file carries seconds.
					    st = decodeDateIfNotTimestamp(st);
					    // After the loop, lastTimeId and lastIncrement hold the values from the
					    // last row written.
					    lastTimeId = st;
				    }
                    if (x == COL_INCREM)
                        lastIncrement   = st;
					
	                sb.append(st).append('|');
				}
				
	            sb.append('\n');

				fOut.write(sb.toString());
				
				nRigheLette ++;
			}
			
			// Closing here flushes the buffered writer before the file is parsed.
			fOut.close();
		}
		catch (Exception e) 
		{
			logger.error("ERR: ", e);
			// Any SQL, encoding or I/O error is rethrown as TechException with the cause's text.
			throw new TechException("Errore file/DB: " + e.toString());
		}
		finally 
		{
			if (rst != null) {
				 try {
				    rst.close();
			    }	catch (SQLException e) {
				logger.error("Errore nella rst.close():", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
	                logger.error("Errore nella stmt.close():", e);
				}
			}
			
			try { if (fwOut != null) fwOut.close(); } catch (Exception e) { logger.error("err Chiuso fwOut", e); }
			try { if (fOut != null) fOut.close(); } catch (Exception e1) { logger.error("err Chiuso fOut", e1); }
		}
	}
	
	// **************************************************
	public String getVersion() 
	{ return "$Id: AnalizzaLogMysql.java,v 1.34 2015/05/08 10:47:38 devuser Exp $"; }

	// **************************************************
	public String sqlIncr() {
	    // The incremental field is a secondary sort key, giving "ORDER BY t ASC , incr ASC". This
	    // keeps rows with the same time in a stable order.
	    if (tbl.stFieldIncr.length() == 0)
	        return "";
	    else
	        return ", " + tbl.stFieldIncr + " ASC ";
    }
	
	// **************************************************
	public String dumpSetup() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(super.dumpSetup());
	    sb
            .append("===-------------- MYSQL extension ---------------===" + "\n")
            .append(" Connection  : " + conn + "\n")
            .append(" Partition   : " + stPartition + "\n")
            .append(" Hotdesking  : " + super.parserSettings.lookbackHotdesking + "\n")
            .append(" UserRowCache  : " + super.parserSettings.useRamRowCache + "\n")
            .append("====================================================" + "\n");
	    
	    return sb.toString();
	}

	// **************************************************
	public ArrayList getServerInfo() {
	    ArrayList al = new ArrayList(); 
	    al.add(ServerInfo.build("", 2 ,stPartition));
	    return al;
	}

	// **************************************************
	// se TimeIsTimestamp allora formatta il timestamp in secondi, se no in data
	private String formatTimestamp(int epoch) {
	    // Either form is quoted. Epoch 60 becomes '60' when the time field is a timestamp, and a
	    // 'yyyy-MM-dd HH:mm:ss' string otherwise.
	    if (tbl.timeIsTimestamp) {
	            return "'"+ epoch +"'";
	    } else {
	        Date d = new Date( 1000 * (long) epoch );
	        return "'" + U.gtData("yyyy-MM-dd HH:mm:ss", d) +"'";
	    }
	}
    
    private String decodeDateIfNotTimestamp(String s) {
        if (tbl.timeIsTimestamp) {
            return s;
        } else {
            // This reverses formatTimestamp, turning the parsed date into epoch seconds.
            long l = U.stringToDate(s,"yyyy-MM-dd HH:mm:ss").getTime() / 1000;
            return ""+ l;    
        }
    }
    
    // **************************************************
    public String getCurrentPartition() {
        return stPartition;
    }
    
    // **************************************************
    public String getCurrentPreset() {
        return stPreset;
    }

}
