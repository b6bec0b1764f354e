/*
 * Prepares the session's context, decoder and user objects and then decides where the login flow
 * goes next by writing SYS_DESTINAZIONE into the session context. The checks run in a fixed order:
 * schema version, then license approval, then activation key expiry. The first failing check sets
 * DBTEST, LICENZA or EXPKEY and stops. When all pass, the value is set to an empty string.
 * initOggettiContesto must run first, because doRun reads the three session attributes it creates.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class start implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(start.class);
    
    /**
     * None of these routing outcomes throws; each one only sets the destination and returns. For
     * example, an outdated schema yields DBTEST even if the license would also fail, because that
     * check is never reached.
     */
    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection con) 
            throws UserException, OptiLockException, TechException 
    {
        HttpSession session = req.getSession(); 
        
        // Verifico se devo instanziare i campi di UserInfo
        initOggettiContesto( session, ctx, req.getHeader("Accept-Language") );
        // These casts rely on initOggettiContesto having just stored all three attributes; without
        // that call cont could be null and every putS below would fail.
        LContext cont = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder dec  = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser lu = (LUser)session.getAttribute("TPF_USER");
        
        // Verifico l'update level
        int actualMaxLevel = dbUpdater.getMaximumUpdateVersion();
                
        // Verifica versione DB
        try {
            // A stored version lower than the highest version known to dbUpdater means the schema
            // still needs updating, so the user is sent to DBTEST.
            int verdb = U.cint(SQL.selectScalare(con, "SELECT version_id FROM dbversion LIMIT 1"));
            if (verdb < actualMaxLevel) {
                logger.info( "*** Esce DBTEST -  Max upd ver {}", actualMaxLevel);
                cont.putS( "SYS_DESTINAZIONE", "DBTEST");
                return;
            }
        
            if (!currentLicenseIsApproved(con)) {
                logger.info( "*** Esce LICENZA -  Max upd ver {}", actualMaxLevel);
                cont.putS( "SYS_DESTINAZIONE", "LICENZA");
                return;
            }
        
            // license key still current? expired?
            if (isActivationKeyExpired(cont.getS("SYS_LIC_scad"))) {
                logger.info( "*** Esce EXPKEY -  Max upd ver {}", actualMaxLevel);
                cont.putS( "SYS_DESTINAZIONE", "EXPKEY");
                return;
            }
            logger.info( "*** Esce Blank -  Max upd ver {}", actualMaxLevel);
            cont.putS( "SYS_DESTINAZIONE", "");
        } catch (TechException ex) {
            // Any TechException from the queries above, such as a failing SELECT on dbversion,
            // also routes to DBTEST instead of propagating.
            logger.info( "*** Esce DBTEST ma in errore  -  Max upd ver {}", actualMaxLevel);
            cont.putS( "SYS_DESTINAZIONE", "DBTEST");
        }
    }

    /**
     * Confronta la stringa di approvazione nel file di licenza con l'ultima che
     * è stata rilasciata per la release.
     * @param con
     * @return 
     */
    private boolean currentLicenseIsApproved(Connection con) 
        throws TechException
    {
        // Approval holds only when the stored value matches one of two fixed strings, ignoring
        // case; any other value returns false.
        String s = it.garlevan.tpf.SQL.selectScalare(con, "SELECT lic_approved FROM dbversion LIMIT 1");
        if (s.equalsIgnoreCase("23.09.9")) return true;
        if (s.equalsIgnoreCase("IAmQmLive")) return true;
        return false;
    }
    
    /**
     * Se i vali contesto non sono impostati per questa sessione, li carica
     * @param ses 
     */
    public static void initOggettiContesto( HttpSession ses, ServletContext ctx, String browserLang ) throws TechException {
        // Each of the three session attributes is created only when absent, so repeated calls keep
        // the existing session state.
        LContext ctxObj = null;
        LDecoder ldec = null;
        LUser lu = null;
        
        // Inizializza TPF_CONTESTO, TPF_DECODER, TPF_USER, THEME_themes
        if ((ctxObj = (LContext)ses.getAttribute("TPF_CONTESTO") )==null) {
            ctxObj = new LContext();
            ses.setAttribute("TPF_CONTESTO", ctxObj);
        }
        
        // The decoder is built once per session. The locale starts from the configured defaults,
        // falling back to en/US. The browser's Accept-Language is considered only when
        // forceDefaultLanguage is false.
        if ((ldec = (LDecoder)ses.getAttribute("TPF_DECODER"))==null) {
            LProperties props = FA.props(ctx);
            LocaleBrowserNegotiation lbn = new LocaleBrowserNegotiation();
            lbn.setDefaults(
                    props.getS("default.language", "en"),
                    props.getS("default.country", "US"));
            lbn.loadLocalesFromDisk(ctx);
            if (props.getB("default.forceDefaultLanguage", false)==false) {
                lbn.setBrowserAccepts(browserLang);
            }
            lbn.solve();
            ldec = new LDecoder(ctx, "");     // non voglio speciali congegni a questo livello
            ldec.setLocale( lbn.getLanguage(), lbn.getCountry());
            ldec.loadBundleForLocale( "queuemetrics");        
            // The returned decoder replaces ldec, so the stored decoder is the customized one and
            // not the plain bundle loaded just above.
            ldec = FA.loadQmBundleWithCustomizations(ldec, props);
            ses.setAttribute("TPF_DECODER", ldec);   
            ldec = null;
        }

        if ((lu = (LUser)ses.getAttribute( "TPF_USER") )==null) {
            lu = new LUser();
            ses.setAttribute( "TPF_USER", lu);
        }

        // Carica i temi nel contesto
        ctxObj.putLt("THEME_themes", caricaTemi.loadThemes(ctx));
    }
    
    /**
     * Controlla se la data di scadenza, più 5 giorni di tolleranza, sia
     * già passata. Una data non leggibile conta come scaduta.
     * @param strdate
     * @return 
     */
    private static boolean isActivationKeyExpired(String strdate) {
        // A missing or unparseable date gives null, and that counts as expired.
        java.util.Date d = U.stringToDate(strdate, "yyyy-MM-dd");
        if (d==null) return true;
        // The grace period is 5 days, which is 432,000,000 ms. A key dated 4 days in the past
        // still passes, while one dated 6 days in the past is expired.
        if (d.getTime() + (5L*24*60*60*1000) < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
}
