/*
 * Builds the language picker data by scanning the .properties files under /WEB-INF/LIntl. For each
 * file it takes a locale code of the form xx_YY from the path and reads the file's 00-LanguageName
 * entry. Rows of (locale, name) go into ctx as LANG_languages, and rows whose path holds no locale
 * code are dropped. It also publishes the decoder's current locale and the SSO homepage HTML. A
 * file that cannot be read raises TechException from loadBundleForLocale, which ends doRun before
 * anything is stored in ctx.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.sso.SsoFactory;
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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Carica tutte le lingue
 */
    public class caricaLingueAmmesse implements TpfProcessorInterface 
    {
	private static final Logger logger = LoggerFactory.getLogger( caricaLingueAmmesse.class );
        /**
         * Sentinel returned by getLocaleFromFile when the path has no locale code. doRun compares
         * against it with equals to skip such files.
         */
        private final String NO_LOCALE_FOUND = "??-??-??-??";	
        
        public caricaLingueAmmesse()
        {
	
        }
	
        public void doRun(HttpServletRequest request, ServletContext context, java.sql.Connection conn)
		throws UserException, OptiLockException, TechException {
            HttpSession session = request.getSession();
            LContext ctx = (LContext)session.getAttribute("TPF_CONTESTO");
            LDecoder dcd = (LDecoder)session.getAttribute("TPF_DECODER");
            LUser user = (LUser)session.getAttribute("TPF_USER");
            LProperties props = FA.props(context);
            // Cerca tutti i file che stanno nella /LIntl
            ArrayList<String> elenco = U.listFiles(context.getRealPath("/WEB-INF/LIntl/"), ".properties");
            
	    LTable codelist = new LTable();
            for(int i=0; i<elenco.size(); i++)
            {
                String fileCompleto = elenco.get(i);
                String locale = getLocaleFromFile(fileCompleto);
		// The file is read before the locale check, so even a path that will be skipped must be
		// loadable, or the whole request fails.
		String languageName = getAttribute(fileCompleto, "00-LanguageName");
                if (!locale.equals(NO_LOCALE_FOUND)) {
                    int riga = codelist.numRows();
                    codelist.putS(riga,0,locale);
                    codelist.putS(riga,1,languageName);
                }                                                
            }
            
            ctx.putLt("LANG_languages", codelist);
            
            // Expects a decoder in the session, because it is dereferenced without a check.
            ctx.putS("AUTH_language", dcd.getLocale().toString());
            ctx.putS("AUTH_sso_html", SsoFactory.getHomepageHtml(dcd, props, request));
	}

	private String getLocaleFromFile(String file)
	{
	    String locale = NO_LOCALE_FOUND;
	    // Needs at least one leading character, then two word characters, an underscore and two
	    // word characters, followed by a dot, a backslash or a slash. The greedy prefix picks the
	    // last such code in the path, so lang_it_IT.properties yields it_IT.
	    String pattern1 = ".+(\\w{2}_\\w{2})[\\.\\x5C\\x2f].*";
	    Pattern pat1 = Pattern.compile(pattern1);
	    java.util.regex.Matcher mat1 = pat1.matcher(file);
	    // matches() must cover the whole path, so a code that is not followed by one of those
	    // separators is not found.
	    if (mat1.matches())
	    {
		locale = mat1.group(1);
	    }
	    return locale;
	} // of  getLocaleFromFile

	private String getAttribute(String file, String attribute) throws TechException
	{
		String value = "";
		ResourceBundle rb = loadBundleForLocale(file);
		try {
			value = rb.getString(attribute);
		} catch (MissingResourceException e) {
			// A file without a language name falls back to its locale code as the display label.
			value = getLocaleFromFile(file);
		}
		rb = null;
		return value;
	}

	/**
	 * Try and load a specific properties file
	 * 
	 * @param percorso path of the properties file
	 * @return a PropertyBundle with the locale file
	 */
	private ResourceBundle loadBundleForLocale(String percorso) throws TechException {
		ResourceBundle rb = null;
		FileInputStream fio = null;
		// Every failure here is logged and leaves rb null, and the null check below turns it into
		// a TechException naming the path.
		try {
			fio = new FileInputStream(percorso);
			rb = new PropertyResourceBundle(fio);
		} catch (FileNotFoundException e) {
			logger.error("loadBundleForLocale: " + e.toString());
		} catch (IOException e) {
			logger.error("loadBundleForLocale: " + e.toString());
		} catch (SecurityException e) {
			logger.error("loadBundleForLocale: " + e.toString());
		} finally {
			// Closing happens on every path. A failed close is only logged, so it cannot hide a
			// bundle that was already parsed.
			try {
				if (fio != null)
					fio.close();
			} catch (Exception e) {
				logger.error("", e);
			}
			fio = null;
		}
		if (rb == null) {
			throw new TechException("Impossibile caricare bundle: " + percorso);
		}
		return rb;
	} // of loadBundleForLocale()

}
