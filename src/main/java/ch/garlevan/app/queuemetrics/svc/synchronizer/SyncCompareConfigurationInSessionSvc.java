/*
 * Reads an old configuration, a new configuration and an optional mode from the JSON parameter
 * "configurationInput". It passes them, with the session connection and properties, to
 * SyncComparator and returns the resulting action set inside a reply that carries a status. When
 * getInput is null, the reply carries INVALID_SYNC_INPUT and no action set.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares two configurations and returns the resulting set of actions.
 */
public class SyncCompareConfigurationInSessionSvc extends JsonSvcV2_InSessionSvc<SyncConfigurationInput> {

    private static final Logger logger = LoggerFactory.getLogger(SyncCompareConfigurationInSessionSvc.class);

    @Override
    public String[] withSecurityKeys() {
        return new String[] { "USRADMIN", "SYNCHRONIZER" };
    }

    public void setRequest(HttpServletRequest req) throws TpfException {
        try {
            doLoadFromJsonParm(req, "configurationInput", SyncConfigurationInput.class);
        } catch(Exception ex) {
            logger.error("Error while loading confiugration. This usually means that the JSON data has correct syntax, but wrong data type for one or more fields.");
        }
    }

    public Object processRequest() throws TechException {
        SyncCompareConfJsonResponse out = new SyncCompareConfJsonResponse();

        SyncConfigurationInput scin = getInput();

        if (scin != null) {
            SConfiguration oldCfg = scin.oldCfg;
            SConfiguration newCfg = scin.newCfg;
            SyncComparator.Mode mode = scin.mode;
            LProperties p = getProps();

            // A missing mode falls back to the property default.synchronizer_mode, which itself
            // defaults to CR_UPD_DEL_USR. valueOf throws IllegalArgumentException if the
            // configured name is not a Mode constant.
            if (mode == null) {
                mode = SyncComparator.Mode.valueOf(p.getS("default.synchronizer_mode", "CR_UPD_DEL_USR"));
            }

            out.actionSet = SyncComparator.compare(getConnection(), oldCfg, newCfg, mode, p);
            out.setup(OutputReply.Status.OK, 0);
        } else {
            out.setup(OutputReply.Status.INVALID_SYNC_INPUT, 0);
        }
        return out;
    }


    /**
     * The actionSet field stays null whenever the status is INVALID_SYNC_INPUT.
     */
    public static class SyncCompareConfJsonResponse extends OutputReply implements Serializable {
        public SActionSet actionSet;
    }

}
