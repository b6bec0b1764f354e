/*
 * Lets a user view the whole configuration.properties file as raw text and replace it. On action
 * "S", doRun checks every submitted line with checkFileValidity and, only if the check passes,
 * writes the text as UTF-8 through saveNewContents, resets PropsCache and logs the replacement;
 * any other action logs a view. It then reloads the file for display, except after a failed save,
 * when the submitted text is kept so it can be corrected. The page is marked not editable when the
 * file cannot be written. Results go out through ED_text, ED_editable, ED_error and ED_comment.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.TextFile;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.util.Date;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows to edit the configuration.properties file.
 */
public class editCfgProperties implements TpfProcessorInterface {

	/**
	 * The Logger
	 */
	public static final Logger logger = LoggerFactory.getLogger(editCfgProperties.class);

	@Override
	public void doRun(HttpServletRequest request,
					  ServletContext context, 
					  Connection conn) 
		throws UserException, OptiLockException, TechException {

		HttpSession session = request.getSession();
		LContext cx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");

		// ---- do stuff
		String action  = cx.getS ("TPF_XPAR1");
		String newCont = cx.getS ("ED_text");
		File fil = new File(context.getRealPath("WEB-INF/configuration.properties"));
		String error = "";
		int editable = 1;
		String contents = "";
		
		String comment = "";

		SysLog log = SysLog.build(usr, request, context);
		
		// Pre-process the save-me case
		if (action.equals("S")) {
			// Returns an empty string on success, otherwise a localized message quoting the first
			// bad line.
			error = checkFileValidity(dec, newCont);
			contents = newCont;
			if (error.length() == 0) {
				try {
					saveNewContents(newCont, fil);
					PropsCache.getInstance().reset();
					comment = dec.k("cfgprops_file_saved")+" "+ (new Date() );
				} catch (IOException ex) {
					error = dec.k("cfgprops_ioerror")+" "+ ex.getLocalizedMessage();
					logger.error("Exception handling config.props", ex);
				} catch (IllegalArgumentException ex) {
					// An empty submission reaches this point: "" splits to one empty line, which
					// passes validation, and saveNewContents then rejects it.
					error = dec.k("cfgprops_nocontent");
					logger.error("Missing content", ex);
				}				
			}
			
			if (error.length() == 0) {
				// Logged only when neither validation nor the write produced an error.
				log.logCfgPropsSet(conn, "File replaced", "");
			}
			
		} else {
			log.logCfgPropsViewed(conn);
		}
		
		// Now process what we need to see: the file, or the submitted text if it was not saved
		try {
			if (error.length() == 0) {
				contents = TextFile.loadFileAsLargeString(fil.getCanonicalPath());
			}
			// Checked on every request after any save attempt; its message replaces any earlier
			// error text.
			if (!fil.canWrite()) {
				error = dec.k("cfgprops_not_editable");
				editable = 0;
			}
		} catch (IOException ex) {
			error = dec.k("cfgprops_ioerror")+" "+ ex.getLocalizedMessage();
			logger.error("Exception handling config.props", ex);
		}
		
		// and set the output
		cx.putS("ED_text", contents);
		cx.putS("ED_editable", (editable!=0) ? "" : "N");
		cx.putS("ED_error", error);
		cx.putS("ED_comment", comment);
	}

	/**
	 * Empty content is rejected instead of truncating the file; the writer is closed in finally
	 * even when the write fails.
	 */
	private void saveNewContents(String content, File f) throws IOException, IllegalArgumentException {
		if (content.length()>0) {
			String encoding = "UTF-8";
			logger.info("Writing to file named " + f + ". Encoding: " + encoding);
			Writer out = new OutputStreamWriter(new FileOutputStream(f), encoding);
			try {
				out.write(content);
			} finally {
				out.close();
			}			
		} else {
			throw new IllegalArgumentException("No contents to save");
		}
		
	}


	// ------------------
	// Checks the file and returns an error explaining what is wrong
	
	Pattern emptyLine  = Pattern.compile("^\\s*$");
	/**
	 * A comment line is optional whitespace followed by '#'.
	 */
	Pattern comment    = Pattern.compile("^\\s*#.*$");
	/**
	 * A setting needs a key of letters, digits, underscores or dots at the very start of the line,
	 * then '='. "queue.name = x" passes; " key=x" and "queue-name=x" fail.
	 */
	Pattern lblValue   = Pattern.compile("^[a-zA-Z0-9_\\.]+\\s*=.*$");

	public String checkFileValidity (String input) {
		// Splits on every single \n or \r, so "\r\n" leaves an empty piece between them, which
		// passes as an empty line.
		String[] righe = input.split("[\n\r]");
		for (String l: righe) {
			if (!matches(emptyLine, l) && !matches(comment, l) && !matches(lblValue, l)) {
				return "'" + l + "'";
			}
		}
		
		return "";
	}
	
	private boolean matches(Pattern p, String s) {
		return p.matcher(s).matches();
	}
	
	/**
	 * Adds the localized "wrong line" prefix to a non-empty result from the public check.
	 */
	private String checkFileValidity(LDecoder dec, String input) {
		String r = checkFileValidity(input);
		if (r.length()>0) {
			r = dec.k("cfgprops_wrong_line")+": "+r;
		}
		return r;
	}
	

}
