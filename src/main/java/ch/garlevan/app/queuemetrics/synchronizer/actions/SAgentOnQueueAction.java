package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQueues;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts an agent on a queue, or takes it off: the agent is in the queue's list of its level
 * (code_possibili.agenti_membri, agenti_spilloff_1 or agenti_spilloff_2, pipe-separated agent
 * names; see SAgentOnQueue.level). Like SQueueAction it drives the ptQueues handlers through the
 * shared LContext: it loads the queue into the edit form, changes the lists and saves it. A
 * create or an update puts the agent in the list of its level and takes it out of the others, a
 * delete takes it out of all three; a queue that already is as wanted is not saved again.
 */
public class SAgentOnQueueAction extends SAction {

    static final Logger logger = LoggerFactory.getLogger(SAgentOnQueueAction.class);

    public SAgentOnQueue agentOnQueue;

    /** The member lists by level. */
    static final String[] LEVELS = { "agenti_membri", "agenti_spilloff_1", "agenti_spilloff_2" };

    public SAgentOnQueueAction() {
        this.agentOnQueue = new SAgentOnQueue();
        this.mode = Mode.UPDATE;
    }

    public SAgentOnQueueAction(SAgentOnQueue aoq, Mode mode) {
        this.agentOnQueue = aoq;
        this.mode = mode;
    }

    @Override
    public String toString() {
        String a = "";
        if (mode == Mode.CREATE ){
            a = "Create | " + agentOnQueue.toString();
        } else if (mode == Mode.DELETE ){
            a = "Delete | " + agentOnQueue.toString();
        } else if (mode == Mode.UPDATE ){
            a = "Update | " + agentOnQueue.toString();
        }
        return a ;
    }

    @Override
    public void createDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Adding agent to queue " + agentOnQueue.toString());
        setMembership(con, ctx, user, dec, srvl, true);
    }

    @Override
    public void updateDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Updating agent on queue " + agentOnQueue.toString());
        setMembership(con, ctx, user, dec, srvl, true);
    }

    @Override
    public void deleteDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Removing agent from queue " + agentOnQueue.toString());
        setMembership(con, ctx, user, dec, srvl, false);
    }

    private void setMembership(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl, boolean member) {
        String idDb = findQueueId(con);
        if (idDb.equals("")) {
            logger.error("Cannot find the queue for " + agentOnQueue.toString());
            return;
        }

        ptQueues pt = new ptQueues();
        try {
            LProperties cfg = LProperties.build(srvl);

            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list");
            ctx.putS("TPF_XPAR1", "");
            pt.doRunExternal(ctx, con, user, dec, cfg);

            // Loads the queue into the edit form
            ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit");
            ctx.putS("TPF_XPAR1", idDb);
            pt.doRunExternal(ctx, con, user, dec, cfg);

            String agName = agentOnQueue.getAgent_id();
            boolean changed = false;
            for (int l = 0; l < LEVELS.length; l++) {
                String fld = "TABCODE_POSSIBILI_" + LEVELS[l];
                List<String> agents = U.split(ctx.getS(fld), "|");
                boolean wanted = member && l == agentOnQueue.level();
                if (agents.contains(agName) != wanted) {
                    if (wanted) {
                        agents.add(agName);
                    } else {
                        agents.remove(agName);
                    }
                    ctx.putS(fld, String.join("|", agents));
                    changed = true;
                }
            }
            if (changed) {
                ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit");
                ctx.putS("TPF_XPAR1", "S");
                pt.doRunExternal(ctx, con, user, dec, cfg);
            }
        } catch (TechException ex) {
            logger.error("", ex);
        } catch (UserException ex) {
            logger.error("", ex);
        } catch (OptiLockException ex) {
            logger.error("", ex);
        } finally {
            // The queue loaded here must not stay in the form: SQueueAction runs its children
            // without cleaning up after them, and a queue created next would take these fields.
            ctx.eliminaPrefisso("TABCODE_POSSIBILI_");
        }
    }

    /**
     * The id of the queue named in queue_name, or "" when there is none.
     */
    private String findQueueId(Connection con) {
        String query = "SELECT id_coda FROM code_possibili WHERE nome_coda = ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, agentOnQueue.getQueue_name());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
        } catch (SQLException e) {
            logger.error("Error while looking for the queue in the db. " + e.toString() + " \n" + agentOnQueue.toString());
        }
        return "";
    }

    @Override
    public void cleanUp(LContext ctx) {
        // Clean up context
        ctx.eliminaPrefisso("TPF_");
        ctx.eliminaPrefisso("TABCODE_POSSIBILI_");
    }

    @Override
    public String getDescriptor() {
        return agentOnQueue.getAgent_id();
    }
}
