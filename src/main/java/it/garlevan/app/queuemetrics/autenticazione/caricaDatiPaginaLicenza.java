/*
 * Gathers environment diagnostics for the license info page and stores them as strings and tables
 * in the session's LContext, mostly under LICPAGE_ keys. doRun compares the JVM clock with MySQL's
 * clock, describes the storage technology from CODA_file, lists the JVM system properties, and
 * shows the WEB-INF real path, a masked JDBC URL, the driver, and an AJAX URL built from url.rss.
 * Each block fills ctx on its own, so the order of blocks matters only for the shared buffer.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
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

import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** La pagina di info licenza serve a capire se c'è qualcosa
 *  che non va nella configurazione dell'ambiente
 */
public class caricaDatiPaginaLicenza implements TpfProcessorInterface 
{
    public caricaDatiPaginaLicenza()
    {
    }

    public void doRun(HttpServletRequest request, ServletContext context, java.sql.Connection conn)
            throws UserException, OptiLockException, TechException {
	HttpSession session = request.getSession();
	LContext ctx = (LContext)session.getAttribute("TPF_CONTESTO");
	LDecoder dcd = (LDecoder)session.getAttribute("TPF_DECODER");
	LUser user = (LUser)session.getAttribute("TPF_USER");
	LProperties props = FA.props(context);
	
	// Debug attivo?
	ctx.putS("LICPAGE_techStuff", (props.getB("default.viewTechInfo",true) ? "1" : "") );
	
	// This buffer is reused: it holds the clock report until it is stored, then it is replaced
	// before the environment block.
	StringBuffer strb = new StringBuffer();
	{
	    // Controlla l'ora del server
	    java.util.Date y;
	    // The Java time is taken before the query, so the query's own delay counts towards the
	    // delta.
	    y = new java.util.Date();
	    
	    // Expects one row, with column 0 the formatted NOW() and column 1 the epoch seconds used
	    // for the comparison below.
	    LTable lt = SQL.selectLt(conn, "SELECT NOW( ) , unix_timestamp( )" );

	    strb.append("Java Time:  ").append(U.gtData("yyyy-MM-dd HH:mm:ss",y)).append("<br>");
	    strb.append("Java Time Zone:  ").append(TimeZone.getDefault().getID()).append("<br>");
	    strb.append("MySQL Time: ").append(lt.getS(0,0)).append("<br>");

	    // Converts milliseconds to whole seconds so it can be compared with unix_timestamp().
	    long timex1 = (y.getTime()/1000);
	    long timex2 = Long.parseLong(lt.getS(0,1));
	    // Up to one second of difference is tolerated. Java 1000 against MySQL 998 gives a delta
	    // of 2 and the red warning, while 1000 against 999 counts as aligned. The sign of the
	    // printed delta shows which clock is ahead.
	    if( Math.abs(timex1-timex2)>1)
	    {
		strb.append("<span style=color:red>MySQL Time is not aligned with Java Time</span> (Time delta: ").append((timex1-timex2)).append(" seconds)").append("<br>");
	    }
	    else
	    {
		strb.append("MySQL Time is aligned with Java Time").append("<br>");
	    }
	    ctx.putS("LICPAGE_ora", strb.toString());
	}

	// Expects CODA_file to be set in ctx, because its value is read without a null check.
	RetrieveStorageInfo(ctx);

	{
	    // Ricavo l'ambiente
	    strb = new StringBuffer();

	    Properties p = java.lang.System.getProperties();
	    LTable lt = new LTable();
	    
	    for (Map.Entry<Object,Object> entry : p.entrySet()) 
	    {
		String k = (String)entry.getKey();
		String v = (String)entry.getValue();
		// Each property goes on a new row at the current row count: column 0 is the key and column
		// 1 the value.
		int linea = lt.numRows();
		lt.putS(linea,0,k);
		lt.putS(linea,1,v);
	    }
	    
	    // Sorts the rows on the key column so the page lists properties in a stable order.
	    lt.sort(0,true);
	    
	    ctx.putLt("LICPAGE_ltEnv",lt);
	    ctx.putS("LICPAGE_path",context.getRealPath("/WEB-INF"));
	    ctx.putS("APPROVELIC_status","SHOW");
	    
	}
	{
            // Retrieve the JDBC configuration information
	    String jdbcUrl = (String)context.getAttribute("JDBC_URL");
	    String jdbcDrv = (String)context.getAttribute("JDBC_DRIVER");

            // A missing URL becomes an empty string, and any password value is shown as [PASS].
            ctx.putS("LICPAGE_jdbcUrl", this.replacePassword(jdbcUrl)); // No way we disclose password to normal users
            // String concatenation turns a missing driver attribute into the text "null" instead
            // of failing.
            ctx.putS("LICPAGE_jdbcDrv", "" + jdbcDrv);
	}
	{
	    // Controlla RSS
	    String rss_url = props.getS("url.rss","");
	    String agaw_url = "";
	    // With an empty url.rss the AJAX URL stays empty; otherwise a base X becomes
	    // X/qm_agaw_facade_ajax.do.
	    if (rss_url.length()>0)
	    {
		agaw_url = rss_url+"/qm_agaw_facade_ajax.do";
	    }
	    ctx.putS("LICPAGE_agawUrl", agaw_url);
	}
    } // of doRun()

    /** Replace password field
     */
    private static String replacePassword(String input)
    {
        if (input==null) return "";
        // Matches password= after ?, ; or & in any letter case, then lazily takes at least one
        // character up to the next & or whitespace. Groups 1 and 2 keep the prefix and the
        // delimiter.
        String pattern = "([\\?;&]password=).+?([&\\s])";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        // A space is appended so that a password at the end of the URL still finds a delimiter.
        // For example, db?user=a&password=xyz becomes db?user=a&password=[PASS] with that trailing
        // space kept.
        java.util.regex.Matcher m = p.matcher(""+input+" ");
        return m.replaceAll("$1[PASS]$2");
    }

    /** Understands the storage technology in use
     * @param ctx
     */
    private void RetrieveStorageInfo(LContext ctx)
    {
	String codafile = ctx.getS("CODA_file");
	StringBuffer partition = new StringBuffer();
	StringBuffer storage = new StringBuffer();
	// Uses the text after the first colon. Without a colon, indexOf gives -1, so the whole value
	// is used. A colon as the last character leaves the partition empty.
	if (codafile.length() > (codafile.indexOf(":") + 1))
	{
	    partition.append(codafile.substring(codafile.indexOf(":") + 1));
	}
	int logTech = AnalizzaLogCodeFactory.getLogTechnology(codafile);
	// 2 = SQL storage, 3 = cluster
	if (logTech == 2)
	{
	    storage.append("SQL Storage (Partition: ").append(partition).append(")");
	}
	else if (logTech == 3)
	{
	    storage.append("Cluster (Members: ").append(partition).append(")");
	}
	else
	{
	    // Any technology code other than 2 or 3 is reported as a flat file.
	    storage.append("Flat file: (").append(partition).append(")");
	}
	ctx.putS("LICPAGE_storage",storage.toString());
    } // of RetrieveStorageInfo()
    

}
