package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detailed run log, optionally written to a file in the work directory.
 * 
 */
public class AgawDetailedRunLog {

	public static final Logger logger = LoggerFactory.getLogger(AgawDetailedRunLog.class);
	
	boolean boEnabled = false;
	String stWorkDir = "";
	StringBuffer sb = new StringBuffer();
	int runId = 0;
	
	/**
	 * Setup the log file
	 * @param _boEnabled
	 * @param _stWorkDir
	 */
	public void setUp(boolean _boEnabled, String _stWorkDir) {
		
		boEnabled = _boEnabled;
		stWorkDir = _stWorkDir;
	}
	
	/**
	 * Start the log
	 *
	 */
	public void create (int _iRunId) {
		// Clears the buffer; call before each run so earlier lines are not carried over.
		sb = new StringBuffer();
		runId = _iRunId;
	}

	
	/**
	 * Log execution
	 * @param st
	 */
	public void w(String st) {
		logger.info(st);
		// Always goes to the logger, and is buffered for the file only when enabled.
		if (boEnabled) sb.append(st).append("\n");
	}
	
	
	
	/**
	 * Timestamp
	 * @param st
	 */
	public void tst(String st, int timestamp) {
		
		// The timestamp is in seconds. It is widened to long first because int arithmetic would
		// overflow for any value above 2,147,483 seconds.
		Date d = new Date( ((long) timestamp ) * 1000);
		
		st +=timestamp + " ("+d.toString()+")";
		w(st);
	}
	
	/**
	 * Horitzontal line
	 * @param st
	 */
	public void hr(String st) {
		w("");
		this.hr();
		w("=   " + st);
		this.hr();
	}

	/**
	 * Horizontal line
	 */
	public void hr() {
		w("====------------------------------------------------------===");
	}

	
	/**
	 * Flush the log.
	 * @throws IOException 
	 *
	 */
	public void flush() throws IOException {
		
		if (boEnabled) {
			// One file per run id in the work directory; an existing file with the same id is
			// overwritten. Nothing is written when disabled.
			writeFile(stWorkDir + "/agawrun_" + runId + ".txt", getHeaderLine() + sb.toString());
		}
		
	}
	

	
	
	
	   /**
     * Header of the log file: timestamp, date, revision and run id.
     * @return the header text
     */
    public String getHeaderLine() {
    	
       String stContent = "";
       
       // #TST is in seconds since the epoch, the same unit tst expects.
       long lTst = System.currentTimeMillis() / 1000;

       stContent += "#TST:" + lTst + "\n";
       stContent += "# " + new Date().toString() + "\n";
       stContent += "# " + "QueueRunner $Revision: 1.20 $" + "\n";
       stContent += "# run id: " + runId + "\n\n";
       return stContent;
    }
    
    /**
    * Apre e scrive un file
    * @param filename
    * @param text
    * @throws IOException
    */
   public void writeFile(String filename, String text) throws IOException {
  	 
  	 try {
      
	     	File dest = new File(filename);
	     	Writer writer = new OutputStreamWriter(new FileOutputStream(dest), U.UTF8);
	     	try
	     	{
	     	    writer.write(text);
	     	}
	     	finally
	     	{
	     	    writer.close();
	     	}
      
    } catch (Throwable ex) {
        // Any failure, including unchecked ones, is rethrown as IOException carrying only the
        // stringified cause.
        throw new IOException(U.stringifyException( ex ));
    }
    
  }


}
