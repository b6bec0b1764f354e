/*
 * Each public method drives the ptQueues handlers through the shared LContext by setting TPF_VERBO
 * and TPF_XPAR1 and then calling doRunExternal, so every run sees whatever the earlier puts left
 * behind. Create and delete also reach the enabled child actions, which reuse the same context and
 * connection. Update takes the queue's update protection and id from the code_possibili table,
 * while delete checks protection only on the in-memory queue. cleanUp should run between actions
 * so that stale TPF_ keys and form fields do not carry over into the next one.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQueues;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.logging.Level;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies one create, update or delete of a queue through the ptQueues handlers, using the same
 * verb and XPAR1 protocol as SAgentAction. Child actions run from createDb and deleteDb.
 */
public class SQueueAction extends SAction implements Serializable {

    static final Logger logger = LoggerFactory.getLogger(SQueueAction.class);

    /**
     * Every field that is put comes from this object, and its name is what getDescriptor returns.
     */
    public SQueue queue ;

    /**
     * Starts with an empty SQueue in UPDATE mode.
     */
    public  SQueueAction() {
        this.queue = new SQueue();
        this.mode = Mode.UPDATE;
    }

    public SQueueAction(SQueue queue, Mode mode){
        this.queue = queue;
        this.mode = mode;
    }




    @Override
    public String toString() {

        // Returns an empty string when mode is none of CREATE, DELETE or UPDATE.
        String a = "";
        if (mode == Mode.CREATE ){
            a = "Create | " + queue.toString();
        } else if (mode == Mode.DELETE ){
            a = "Delete | " + queue.toString();
        } else if (mode == Mode.UPDATE ){
            a = "Update | " + queue.toString();
        }
        return a ;

    }

    @Override
    public void createDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        
        logger.debug("Creating Queue " + queue.toString());
        ptQueues pt = new ptQueues();

        try {
            // A list run comes first, then the edit verb with XPAR1 "S" saves the fields put
            // below, and a last list run follows, as in SAgentAction.createDb.
            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list");
            ctx.putS("TPF_XPAR1", "");
            pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

            ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit");
            ctx.putS("TPF_XPAR1", "S");
            ctx.putS("TABCODE_POSSIBILI_nome_coda", queue.getQueue_name());
            ctx.putS("TABCODE_POSSIBILI_composizione_coda", queue.getQueue_composition());
            // Stored as the text "inbound" or "outbound".
            ctx.putS("TABCODE_POSSIBILI_q_direction", queue.getQueue_inbound() ? "inbound" : "outbound" );
            // Front page
            ctx.putS("TABCODE_POSSIBILI_q_frontpage", "1");
            // The wrap-up time is stored as an integer.
            ctx.putI("TABCODE_POSSIBILI_wrapuptime", queue.getQueue_wrapup() );

            // Boolean flags are stored as 1 or 0.
            ctx.putI("TABCODE_POSSIBILI_delete_protection", queue.isProtectedFromDelete() ? 1:0);
            ctx.putI("TABCODE_POSSIBILI_update_protection", queue.isProtectedFromUpdate() ? 1:0);

            pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list");
            ctx.putS("TPF_XPAR1", "");
            pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

            // Create every child
            for (SAction c : children){
                // Disabled children are skipped. Each enabled child puts its own verb and XPAR1
                // over the ones left here.
                if (c.isEnabled() ) {
                    c.createDb(con, ctx, user, dec, srvl);
                }
            }

        } catch (TechException ex ) {
            // Any of these exceptions stops the remaining steps, including children not yet
            // created. It is only logged, so the method still returns normally.
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UserException ex) {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (OptiLockException ex) {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    @Override
    public void updateDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Updating Queue " + queue.toString());

        // The name is quoted with SQL.qq. The rows that come back drive both the protection check
        // and the id lookup below.
        String query = "SELECT id_coda, nome_coda, update_protection from code_possibili where nome_coda = " +  SQL.qq( queue.getQueue_name() );
        LTable result = new LTable();
        try {
            result = SQL.selectLt(con, query);
        } catch (TechException e) {
            // On a query error, result stays the empty LTable. isProtected then stays false and
            // the loop finds no id, so the method goes on but saves nothing.
            logger.error("You shouldn't see this error, but I cannot find the queue to update in the DB: " + queue.toString() + e.toString() );
        }
        // Stays false unless a row matches the name, and then nothing is saved.
        boolean queueExists = false;
        boolean isProtected = false;
        if (result.numRows() > 0){
            // Only the first row's update_protection (column 2) decides, and only the value 1
            // counts as protected.
            isProtected = ( result.getI(0,2 ) == 1 );
        }

        if (isProtected == false){
            ptQueues pt = new ptQueues();

            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list");
            ctx.putS("TPF_XPAR1", "");
            // Stays "" unless a result row matches the name.
            String idDb = "";

            try {
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

                String qName = queue.getQueue_name();

                for (int r = 0; r < result.numRows(); r++){
                    // The match here is case-sensitive, unlike the agent lookups, and it stops at
                    // the first hit.
                    if (qName.equals(result.getS(r,1))){
                        queueExists = true;
                        ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit");
                        idDb = result.getS(r,0);
                        ctx.putS("TPF_XPAR1", idDb);
                        break;
                    }
                }

                // Loads the edit form when the queue was found. Otherwise it just reruns the list.
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );
                // Runs only if the edit form for idDb was loaded just above, so these puts
                // overwrite what that run placed in the context.
                if (queueExists){
                    ctx.putS("TABCODE_POSSIBILI_nome_coda", queue.getQueue_name());
                    ctx.putS("TABCODE_POSSIBILI_composizione_coda", queue.getQueue_composition());
                    ctx.putS("TABCODE_POSSIBILI_q_direction", queue.getQueue_inbound() ? "inbound" : "outbound" );
                    ctx.putI("TABCODE_POSSIBILI_wrapuptime", queue.getQueue_wrapup() );
                    ctx.putI("TABCODE_POSSIBILI_delete_protection", queue.isProtectedFromDelete() ? 1:0);
                    ctx.putI("TABCODE_POSSIBILI_update_protection", queue.isProtectedFromUpdate() ? 1:0);
                    // Saves with XPAR1 "S", as createDb does. Unlike createDb, q_frontpage is not
                    // put here.
                    ctx.putS("TPF_VERBO", "qm_cfg2_queues_edit");
                    ctx.putS("TPF_XPAR1", "S");
                    pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );
                }
            } catch (TechException ex) {
                // Unlike createDb and deleteDb, an update never reaches the children.
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            } catch (UserException ex) {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            } catch (OptiLockException ex) {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            logger.error("Cannot update, the queue is protected from updating");
        }
    }

    @Override
    public void deleteDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Updating Queue " + queue.toString());
        // Protection here is read from the in-memory queue and not looked up in the database,
        // unlike updateDb.
        if (queue.isProtectedFromDelete() == false) {
            // Delete the enabled children first
            for (SAction a : children) {
                // Children are deleted before the queue is searched for. They stay deleted even if
                // the queue is then not found or its delete fails.
                if (a.isEnabled()) {
                    a.deleteDb(con, ctx, user, dec, srvl);
                }
            }
            ptQueues pt = new ptQueues();
            ctx.putS("TPF_VERBO", "qm_cfg2_queues_list");
            ctx.putS("TPF_XPAR1", "");


            try {
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

                // This table exists only after the list run above has filled it in the context.
                LTable page = ctx.getLt("TABCODE_POSSIBILI__pt.ltable_list");
                String qName = queue.getQueue_name();

                boolean found = false;
                // Same paging loop as SAgentAction.deleteDb. With no match, no "DL:<id>" is set
                // and the final run only lists again.
                while (!found) {
                    // look for the queue to delete in the current page
                    for (int r = 0; r < page.numRows(); r++) {
                        // The queue name match is case-sensitive.
                        if (qName.equals(page.getS(r, 1))) {
                            // For example, id 7 gives XPAR1 "DL:7". TPF_VERBO stays the list verb.
                            int idDb = page.getI(r, 0);
                            ctx.putS("TPF_XPAR1", "DL:" + idDb);
                            found = true;
                            break;
                        }
                    }
                    // Asks for the next page only while the current page is below the total. For
                    // example, page 3 of 3 ends the loop.
                    if (page.getPaginaCorrenteQuery() < page.getNPagineTotaliQuery() && !found) {
                        ctx.putS("TPF_VERBO", "qm_cfg2_queues_list");
                        ctx.putS("TPF_XPAR1", "N");
                        pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl));
                        // The table has to be read again after each run, because the old reference
                        // still holds the previous page.
                        page = ctx.getLt("TABCODE_POSSIBILI__pt.ltable_list");
                    } else {
                        // We leave the loop by forcing found to true
                        found = true;
                    }
                }
                // Runs with whatever XPAR1 the loop left. "DL:<id>" deletes the queue, while "N"
                // or "" only lists again.
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl));


            } catch (TechException ex) {
                // These failures are logged through slf4j and then swallowed, so the caller cannot
                // tell that the queue was not deleted.
                logger.error("", ex);
            } catch (UserException ex) {
                logger.error("", ex);
            } catch (OptiLockException ex) {
                logger.error("", ex);
            }
        } else {
            logger.error("Cannot delete, the queue is protected from deletion");
        }
    }

    @Override
    public void cleanUp(LContext ctx) {
        // Clean up context
        ctx.eliminaPrefisso("TPF_");
        // Clears only the id, name, composition and direction. The wrap-up time, front page and
        // protection fields stay in the context.
        ctx.putS("TABCODE_POSSIBILI_id_coda", "");
        ctx.putS("TABCODE_POSSIBILI_nome_coda", "");
        ctx.putS("TABCODE_POSSIBILI_composizione_coda", "");
        ctx.putS("TABCODE_POSSIBILI_q_direction", "");
    }

    @Override
    public String getDescriptor() {
        // The queue name serves as the descriptor, so it is empty for a queue built with the
        // no-argument constructor if SQueue starts with no name.
        return queue.getQueue_name();
    }
}
