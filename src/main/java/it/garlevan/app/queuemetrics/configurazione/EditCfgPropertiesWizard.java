/*
 * Shows the configuration keys, grouped by category and feature, for editing, and on a save
 * request checks and writes changed values back into WEB-INF/configuration.properties. doRun takes
 * the context, decoder and user from the session and requires the EDIT_CFG key. On action "S" with
 * an editable file it runs checkSubmittedValues before saveSubmittedValues, then resets PropsCache
 * and parses the configuration again. The file hash works as an optimistic-lock token: doRun
 * publishes it as CONFIG_CONFIGOPTILOCK, reads it back on submit and refreshes it after each key
 * is written. The cfg field is shared with the save step and gets its user, connection and file
 * name at the start of doRun.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKey;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyCategory;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfig;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfigParser;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyFeature;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptConfigurationProperties;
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

/**
 * Displays on an HTML form the values to show in the properties.
 */
public class EditCfgPropertiesWizard implements TpfProcessorInterface {
	
	private ptConfigurationProperties cfg = new ptConfigurationProperties();

    @Override
    public void doRun(
            HttpServletRequest httpRequest,
            ServletContext servletContext,
            Connection conn) throws UserException, OptiLockException,
            TechException {

        HttpSession session = httpRequest.getSession();

        LContext cx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser usr = (LUser) session.getAttribute("TPF_USER");

        // Validate the key
        if (!usr.hasKey("EDIT_CFG")) {
            // Thrown before anything is read or written, so no output variables are set for a user
            // without the key.
            throw new TechException("The key EDIT_CFG is required for editing configuration.properties");
        }


        // ----- Do stuff ----
        String action = cx.getS ("TPF_XPAR1");
        
        String ed_error = "";
        String ed_comment = "";

        LProperties prop = FA.props(servletContext);
        cfg.pt_oU = usr;
        cfg.pt_conn = conn;
        cfg.filenameCfgProps = servletContext.getRealPath("WEB-INF/configuration.properties");
        
        // A file that cannot be edited is still shown; only the save branch is skipped and the
        // error text is set.
        boolean editable = cfg.isEditable();;
        if (!editable) {
            ed_error = dec.k("cfgprops_not_editable");            
        }
        
        // Always grab the file
		ConfKeyConfig config = ConfKeyConfigParser.getConfKeyConfigurationFile(servletContext, dec, prop, cx);
		// Hash of the file as it is now; when nothing is saved this is the lock token the form
		// receives.
		int fileHash = cfg.getFileHash();
            
		// Save data
        if (action.compareToIgnoreCase("S")==0 && editable) {
            
            // Every key is checked before any is written, so one invalid value aborts with a
            // TechException and leaves the file untouched.
            checkSubmittedValues(config, cx);
            fileHash = saveSubmittedValues(config, cx, servletContext, usr);
            // The cache is reset and the configuration parsed again with fresh props, so the page
            // shows the values just written.
            PropsCache.getInstance().reset();
            ed_comment = dec.k("cfgprops_file_saved")+" "+ (new Date() );           
            
            // flush and reread
    		config = ConfKeyConfigParser.getConfKeyConfigurationFile(servletContext, dec, FA.props(servletContext), cx);
             
        } else {
        	cfg.logConfigPropsRead();
        }
        
        // ----- Store into output variable ---
        cx.putS ("CONFIG_CONFIGOPTILOCK", ""+fileHash);
        cx.put("CONFIG_CONFTREEINFO", config);
        // An empty string means editable and "N" means not editable.
        cx.putS("CONFIG_editable", (editable) ? "" : "N");
        cx.putS("CONFIG_error", ed_error);
        cx.putS("CONFIG_comment", ed_comment);
    }


    /**
     * Takes the submitted values and verifies they are ok
     */
	private void checkSubmittedValues(ConfKeyConfig config, LContext cx) throws TechException {
		
		for (ConfKeyCategory cat: config.getCategories()) {
			for (ConfKeyFeature feat: cat.getFeatures()) {
				for (ConfKey k: feat.getKeys()) {
					if (!checkValue (k, getContextKeyValue(k,cx)) ) {
						throw new TechException("Invalid value for key "+k.getName());
					}
				}
			}
		}
			
	}
	
	
    /**
     * Takes the submitted values and saves them into the file
     */
	private int saveSubmittedValues(ConfKeyConfig config, LContext cx, ServletContext servletContext, LUser user) throws TechException, OptiLockException {
		// Token that the form received from CONFIG_CONFIGOPTILOCK on the previous display; it is
		// passed to the first updateFile call.
		int fileLockHash = cx.getI("CONFIG_CONFIGOPTILOCK");
		
		for (ConfKeyCategory cat: config.getCategories()) {
			for (ConfKeyFeature feat: cat.getFeatures()) {
				for (ConfKey k: feat.getKeys()) {
					// Check if the value changed
					String key = k.getName();
					String oldVal = k.getCurrentVal();
					String newVal= getContextKeyValue(k,cx);
					
					// Only changed keys are written. Each write changes the file, so the hash is
					// read again on the next line and becomes the token for the next write.
					if (oldVal.compareTo(newVal)!=0) {
						cfg.updateFile(0, key, newVal, fileLockHash);
						fileLockHash = cfg.getFileHash();
					}
				}
			}
		}
		
		// doRun publishes the final hash as the new lock token.
		return fileLockHash;
			
	}
	
	
	/**
	 * Reads a key value
	 */
	private String getContextKeyValue(ConfKey k, LContext cx) {
		String key = k.getName();
		// Form fields replace dots with underscores, so key "a.b.c" is read from field
		// "item_a_b_c".
		return cx.getS("item_"+key.replace(".", "_"));
	}

	
	/**
	 * Checks if the specified value is valid for the key
	 */
	private boolean checkValue(ConfKey k, String newVal) {
		// When options exist, the value must equal one of them, ignoring case, and any min/max
		// bounds are ignored. With options "true" and "false", "TRUE" passes and "yes" fails.
		if (!k.getOptionValues().isEmpty()) {			
			boolean found = false;
			for (String opt: k.getOptionValues()) {
				if (newVal.compareToIgnoreCase(opt)==0) {
					found = true;
					break;
				}
			}
			return found;
		}
		
		// The range applies only when both bounds are non-empty, and it is inclusive. With bounds
		// 1 and 10, "10" passes, while "11" and "abc" fail; a non-numeric bound makes every value
		// fail.
		if (k.getMinVal() != null && k.getMaxVal()!=null && 
			!k.getMinVal().isEmpty() && !k.getMaxVal().isEmpty()) {
			try {
				int minVal = Integer.parseInt(k.getMinVal());
				int maxVal = Integer.parseInt(k.getMaxVal());
				int val = Integer.parseInt(newVal);
				
				if (minVal <= val && val <=maxVal) {
					return true;
				} else {
					return false;
				}
				
			} catch (NumberFormatException err) {
				return false;
			}
		}
		
		// With no options and no complete range, any value is accepted.
		return true;
	}
}
