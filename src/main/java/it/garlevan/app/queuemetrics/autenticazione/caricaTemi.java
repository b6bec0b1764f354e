package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.TextFile;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Carica i temi
 */
public class caricaTemi implements TpfProcessorInterface  {
	private static final Logger logger = LoggerFactory.getLogger( caricaTemi.class );

	/**
	 * Shared by all requests and filled on the first call. Nothing in this class resets it, so
	 * theme files added later are not seen.
	 */
	static private LTable cache = null;

	private final static String PATH_THEMES = "/img/js-bundle/";

	public caricaTemi() {

	}

	@Override
	public void doRun( HttpServletRequest request, ServletContext context, Connection conn )
			throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dcd = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser user = (LUser) session.getAttribute("TPF_USER");
		ctx.putLt("THEME_themes", loadThemes( context ) );
	}

	/** Load all themes from js-bundle directory
	 * @param context ServletContext object
	 * @return LTable
	 * @throws TechException Exception on reading theme files
	 */
	static public synchronized LTable loadThemes( ServletContext context ) throws TechException {
		if (cache==null) {
			long ts = System.currentTimeMillis();
			cache = loadThemesFromDisk(context);
			long dur = System.currentTimeMillis()-ts;
			logger.warn("Themes loaded from disk. {} themes found. Scanning took {} ms",cache.numRows(),dur);
		}
		// Return a copy of the internal cache
		LTable ret = new LTable();
		ret.concat( cache );
		return ret;
	}

	/** Load themes from real path
	 * @param context ServletContext object
	 * @return LTable with themes, ordered by description
	 * @throws TechException Exception
	 */
    static public LTable loadThemesFromDisk(ServletContext context) throws TechException
    {
        // Cerca tutti i file che stanno nella /img/js-bundle
        String baseDir = context.getRealPath(PATH_THEMES);
        // Each theme.properties file is parsed as JSON into a Theme bean.
        ArrayList<String> elenco = U.listFiles(baseDir, "theme.properties");
        LTable codelist = new LTable();
        for(int i=0; i<elenco.size(); i++)
        {
            String fileCompleto = elenco.get(i);
            // Get the description within the theme file
            Theme theme = Theme.loadFromFile(fileCompleto);
            // Prepare row
            if (theme!=null) {
                int riga = codelist.numRows();
                codelist.putS(riga,0,theme.getCode());
                codelist.putS(riga,1,theme.getDescription());
            }
        }
        // Order by description
        codelist.sort(1,true);

        return codelist;
    }// of loadThemesFromDisk;


	/** Java bean for themes
	 *
	 */
	static public class Theme {
		String code = "";
		String description = "";

		public void setCode(String code)
		{
			this.code = code;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}

		public String getCode()
		{
			return code;
		}

		public String getDescription() {
			return description;
		}

		/** Load theme from file */
		static public Theme loadFromFile(String fullPath) throws TechException {
			return GarlevanJsonSerializer.fromJson( TextFile.loadFileAsLargeString(fullPath), Theme.class );
		}
	}
}
