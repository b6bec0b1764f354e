package ch.garlevan.app.queuemetrics.synchronizer.committer;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptConfigurationProperties;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Committer {

    Connection          conn        = null;
    LContext oC         = null;
    SActionSet actionSet = new SActionSet();
    LUser               oU          = null;
    LDecoder            oDec        = null;
    LProperties         props       = new LProperties();
    String              cfgFilePath = "";
    ServletContext      context     = null;

    private ptConfigurationProperties cfg = new ptConfigurationProperties();

    private static final Logger logger = LoggerFactory.getLogger(Committer.class);


    /**
     * Replaces any action set held from an earlier call; setup must have run first, or the actions
     * and the file write get null connection, context and user.
     */
    public void commit(SActionSet pt_actionset) {
        actionSet = pt_actionset;
        commitActionList();
    }

/**
 * Sets up the Committer object with the database connection and the context and settings objects.
 */
    public void setup(Connection pt_conn, LContext pt_oC, LUser pt_oU, LDecoder pt_oDec, LProperties pt_props, String pt_cfgFilePath, ServletContext pt_context){
        conn = pt_conn;
        oC = pt_oC;
        oU = pt_oU;
        oDec = pt_oDec;
        props = pt_props;
        cfgFilePath = pt_cfgFilePath;
        context = pt_context;
    }

/**
 * This method will commit to the database all the action that were analyzed and put into the
 * SActionSet object.
 */
    private void commitActionList(){

        // Order is fixed: every delete runs before any create, and every create before any update.
        for(SAction a : actionSet.getDeleteInstructions()) {
            a.setupDbConnection(conn);
            a.syncDb(conn, oC, oU, oDec, props, context);
            a.cleanUp(oC);
        }

        for(SAction a : actionSet.getCreateInstructions()) {
            a.setupDbConnection(conn);
            a.syncDb(conn, oC, oU, oDec, props, context);
            a.cleanUp(oC);
        }

        for(SAction a : actionSet.getUpdateInstructions()) {
            a.setupDbConnection(conn);
            a.syncDb(conn, oC, oU, oDec, props, context);
            a.cleanUp(oC);
        }

        // The flag is cleared even when the user lacks EDIT_CFG or the write fails, since those
        // cases are only logged, so the same properties are not written again on the next commit.
        if(props.getB("propertiesUpdated", false)){
            saveToCfgProperties(conn, oC, oU, oDec, "cluster.servers", props.getS("cluster.servers"));

            saveManagerStrings(conn, oC, oU, oDec, props);

            props.putS("propertiesUpdated", "false");
        }

    }


/**
 * This method will go through the servers listed in cluster.servers and for each one look for
 * the manager lines and save them to cfg.properties
 */
    private void saveManagerStrings(Connection pt_conn, LContext pt_oC, LUser pt_oU, LDecoder pt_oDec, LProperties pt_props) {
        // split takes a regex, so the pipe is escaped; an unescaped "|" would split between every
        // character.
        String []servers = pt_props.getS("cluster.servers").split("\\|");
        for(String server : servers){
            String manager = pt_props.getS("cluster." + server + ".manager");
            // Servers with no manager entry are skipped rather than written as empty values.
            if(manager.equals("")) {continue;} //the value does not exist so move to the next one.
            saveToCfgProperties(pt_conn, pt_oC, pt_oU, pt_oDec, "cluster." + server + ".manager", manager);
        }
    }

/**
 *  This method will overwrite the cfg.properties with the parameters given.
 * @param pt_conn DB connection
 * @param pt_lc LContext
 * @param pt_oU user
 * @param pt_oDec decoder
 * @param pt_property the name of the property that we want to edit
 * @param pt_value the value
 */
    private void saveToCfgProperties(Connection pt_conn, LContext pt_lc, LUser pt_oU, LDecoder pt_oDec,
                                        String pt_property, String pt_value) {

        // Open and edit property file
        if (!pt_oU.hasKey("EDIT_CFG")) {
            logger.error("this action will not be executed because the user does not have the key EDIT_CFG. \n" + toString());
        } else {
            cfg.pt_oU = pt_oU;
            cfg.pt_conn = pt_conn;
            cfg.filenameCfgProps = cfgFilePath;
            boolean isEditable = cfg.isEditable();
            try {
                if (isEditable) {
                    // The hash is read just before updateFile, so the optimistic lock check only
                    // covers changes made in between.
                    int fileHash = cfg.getFileHash();
                    cfg.updateFile(0, pt_property, pt_value, fileHash);
                    // The cache is reset only after a successful write.
                    PropsCache.getInstance().reset();
                } else {
                    logger.error("Cfg.props not editable - skipping");
                }
            } catch (TechException t) {
                logger.error("Error updating file:", t);
            } catch (OptiLockException o) {
                logger.error("Never expected to happen:", o);
            }
        }
    }

}
