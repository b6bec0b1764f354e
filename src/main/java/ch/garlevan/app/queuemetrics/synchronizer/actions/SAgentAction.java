/*
 * Applies one agent's configuration to the database by driving the ptAgents and ptUsers page
 * handlers through the shared LContext. Each step writes TPF_VERBO, TPF_XPAR1 and form fields into
 * ctx and then calls doRunExternal, so the order of those writes and calls decides what each run
 * does. createDb and updateDb can also add a linked login user when a user class is set and no
 * user already matches the agent id. deleteDb pages through the agent list to find the row id.
 * cleanUp strips the keys these runs leave in ctx.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptUsers;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.logging.Level;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One create, update or delete of a single agent; mode picks the label toString uses.
 */
public class SAgentAction extends SAction {

    static final Logger logger = LoggerFactory.getLogger(SAgentAction.class);

    /**
     * Public and read by every db method, so it must be set before any of them runs.
     */
    public SAgent agent;

    /**
     * Starts with an empty SAgent and UPDATE mode, so fields must be filled before use.
     */
    public SAgentAction() {
        this.agent = new SAgent();
        this.mode = Mode.UPDATE;
    }

    public SAgentAction(SAgent agent, Mode mode){
        this.agent = agent;
        this.mode = mode;
    }

    @Override
    public String toString() {
        // Stays empty when mode is none of the three values, so toString can return "".
        String a = "";
        if (mode == Mode.CREATE ){
            a = "Create | " + agent.toString();
        } else if (mode == Mode.DELETE ){
            a = "Delete | " + agent.toString();
        } else if (mode == Mode.UPDATE ){
            a = "Update | " + agent.toString();
        }
        return a ;
    }

    @Override
    public void createDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {

        logger.error("Creating Agent " + agent.toString());
        ptAgents pt = new ptAgents();


        // --------------------------------------------------------------------------------------------------------------
        // Create Agent
        // --------------------------------------------------------------------------------------------------------------
        try {
            LProperties cfg = LProperties.build(srvl);

            // The list run comes first, then the edit run with the form fields, then another list
            // run; each doRunExternal reads whatever TPF_ and TABAGENTI_NOTI_ keys ctx holds at
            // that moment.
            ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
            ctx.putS("TPF_XPAR1", "");
            pt.doRunExternal(ctx, con, user, dec, cfg );

            ctx.putS("TPF_VERBO", "qm_cfg2_agents_edit");
            ctx.putS("TPF_XPAR1", "S");
            ctx.putS("TABAGENTI_NOTI_nome_agente", agent.getAgent_id());
            ctx.putS("TABAGENTI_NOTI_descr_agente", agent.getAgent_name());
            // Aliases are joined with a pipe, so ["a","b"] becomes "a|b" and an empty array
            // becomes "".
            ctx.putS("TABAGENTI_NOTI_aliases", String.join("|",agent.getAgent_aliases() ));
            ctx.putS("TABAGENTI_NOTI_current_terminal", agent.getAgent_extension() );
            ctx.putS("TABAGENTI_NOTI_sip_login", agent.getAgent_sip_user());
            ctx.putS("TABAGENTI_NOTI_sip_pwd", agent.getAgent_sip_pass());
            ctx.putS("TABAGENTI_NOTI_sip_realm", agent.getAgent_sip_realm());
            ctx.putS("TABAGENTI_NOTI_sip_uri", agent.getAgent_sip_uri());
            ctx.putS("TABAGENTI_NOTI_external_reference", agent.getExternal_reference());
            ctx.putS("TABAGENTI_NOTI_xmpp_address", agent.getAgent_im());
            ctx.putS("TABAGENTI_NOTI_vnc_url", agent.getAgent_vnc());
            // The two protection flags are stored as integers, 1 for true and 0 for false.
            ctx.putI("TABAGENTI_NOTI_delete_protection", agent.isProtectedFromDelete() ? 1:0);
            ctx.putI("TABAGENTI_NOTI_update_protection", agent.isProtectedFromUpdate() ? 1:0);

            pt.doRunExternal(ctx, con, user, dec, cfg);

            ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
            ctx.putS("TPF_XPAR1", "");
            pt.doRunExternal(ctx, con, user, dec, cfg );

            // If a class was defined for the Agent, also create a QM user of that name, using the agent's name
            if (!agent.getUser_class().equalsIgnoreCase("")){
                // createLinkedUser also checks isUserToBeCreated and skips the insert when a user
                // matching the agent id already exists.
                createLinkedUser(con, ctx, user, dec, srvl);
            }

        } catch (TechException ex) {
            // Each exception is logged and not rethrown, so createDb returns normally and the
            // caller cannot see that it failed.
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UserException ex) {
            logger.error("", ex);
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (OptiLockException ex) {
            java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs the users list verb, then scans the table that run left in ctx. createUser is called
     * only when no row's column 1 or column 2 equals the agent id, ignoring case.
     */
    private void createLinkedUser(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvlr) throws TechException, UserException, OptiLockException {
            if (agent.isUserToBeCreated()){
                logger.debug("Creating linked User");
                ptUsers pt = new ptUsers();

                ctx.putS("TPF_VERBO", "qm_cfg2_users_list");
                ctx.putS("TPF_XPAR1", "");
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvlr), srvlr );


                // The users list run leaves its result in ctx under this key; columns 1 and 2 are
                // compared below.
                LTable users = ctx.getLt("TABUSERS__pt.ltable_list");
                String aname = "";
                boolean userDoesntExist = true;
                for (int r = 0; r < users.numRows(); r++){
                    String uname = users.getS(r,1);
                    aname = users.getS(r,2);
                    // The match ignores case, so an agent id "Agent101" matches an existing
                    // "agent101" in either column and blocks the insert.
                    if (uname.equalsIgnoreCase( agent.getAgent_id() ) || aname.equalsIgnoreCase( agent.getAgent_id() ) ){
                        userDoesntExist = false;
                        logger.debug("User already exists ");
                        break;
                    }
                }

                if (userDoesntExist){
                    createUser(con, ctx, user, dec, srvlr);
                }
            }
    }

    /**
     * Fills the users edit form from the agent and runs it once. The same password goes into both
     * the new and confirm fields, and the abilitato field is set to "1".
     */
    private void createUser(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvlr) throws TechException, UserException, OptiLockException {

        ptUsers pt = new ptUsers();
        ctx.putS("TPF_VERBO", "qm_cfg2_users_edit");
        ctx.putS("TPF_XPAR1", "S");
        ctx.putS("TABUSERS_login", agent.getAgent_id());
        ctx.putS("TABUSERS_real_name", agent.getAgent_name());
        ctx.putS("TABUSERS_password_new", agent.getUser_password());
        ctx.putS("TABUSERS_password_confirm", agent.getUser_password());
        // If a class is already a number, use it as it is
        if (U.cint(agent.getUser_class() ) >0){
            ctx.putS("TABUSERS_classe", agent.getUser_class());
        } else {
            // if it's a name, we need to find its id
            ctx.putS("TABUSERS_classe", getUserClassId( agent.getUser_class(), con ) );
        }
        ctx.putS("TABUSERS_abilitato", "1");


        pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvlr), srvlr );
    }

    @Override
    public void updateDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.error("Updating Agent " + agent.toString());
        // The agent id passed through SQL.qq is the only filter; the selected columns are read
        // below by index 0, 1 and 2.
        String query = "SELECT id_agente, nome_agente, update_protection from agenti_noti where nome_agente = " +  SQL.qq( agent.getAgent_id() );
        LTable result = new LTable();
        try {
            result = SQL.selectLt(con, query);
        } catch (TechException e){
            logger.error("Error while looking for the agent to update in the db. " + e.toString() + " \n" + agent.toString() );
            // Without the lookup its update protection is unknown, so the agent is left as it is.
            return;
        }


        boolean isProtected = false;
        // With no matching row the agent counts as unprotected and the update goes ahead; only a
        // value of 1 in update_protection blocks it.
        if (result.numRows() > 0){
            isProtected = ( result.getI(0,2 ) == 1 );
        }
        logger.error("is agent protected from update?`" + isProtected);
        if (!isProtected){
            ptAgents pt = new ptAgents();
            ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
            ctx.putS("TPF_XPAR1", "");

            try {
                // Unlike deleteDb, the protection checked here is the stored database value, not
                // the flag on the incoming agent.
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

                String agName = agent.getAgent_id();
                String idDb = "";

                // First, we look for the id of the agent to edit.
                for (int r = 0; r < result.numRows(); r++){
                    // XPAR1 ends up holding the id of the last matching row. If no row matches,
                    // idDb stays "" and the verb stays the list verb, so the next run lists again
                    // instead of opening an edit.
                    if (agName.equalsIgnoreCase(result.getS(r,1))){
                        idDb = result.getS(r,0);
                        ctx.putS("TPF_VERBO", "qm_cfg2_agents_edit");
                        ctx.putS("TPF_XPAR1", idDb);
                    }
                }

                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

                // Fixing fields
                ctx.putS("TABAGENTI_NOTI_id_agente", idDb);
                // Fields are written after the edit run so they overwrite whatever that run loaded
                // into ctx.
                ctx.putS("TABAGENTI_NOTI_nome_agente", agent.getAgent_id());
                ctx.putS("TABAGENTI_NOTI_descr_agente", agent.getAgent_name());
                ctx.putS("TABAGENTI_NOTI_aliases",  String.join("|",agent.getAgent_aliases() ));
                ctx.putS("TABAGENTI_NOTI_current_terminal", agent.getAgent_extension() );
                ctx.putS("TABAGENTI_NOTI_sip_login", agent.getAgent_sip_user());
                ctx.putS("TABAGENTI_NOTI_sip_pwd", agent.getAgent_sip_pass());
                ctx.putS("TABAGENTI_NOTI_sip_realm", agent.getAgent_sip_realm());
                ctx.putS("TABAGENTI_NOTI_sip_uri", agent.getAgent_sip_uri());
                ctx.putS("TABAGENTI_NOTI_external_reference", agent.getExternal_reference());
                ctx.putS("TABAGENTI_NOTI_xmpp_address", agent.getAgent_im());
                ctx.putS("TABAGENTI_NOTI_vnc_url", agent.getAgent_vnc());
                ctx.putI("TABAGENTI_NOTI_delete_protection", agent.isProtectedFromDelete() ? 1:0);
                ctx.putI("TABAGENTI_NOTI_update_protection", agent.isProtectedFromUpdate() ? 1:0);


                // Only this run carries the edit verb with XPAR1 "S" and the filled fields; the
                // earlier edit run used the database id as XPAR1.
                ctx.putS("TPF_VERBO", "qm_cfg2_agents_edit");
                ctx.putS("TPF_XPAR1", "S");

                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );

                // Unlike createDb, this path needs both a user class and a non-empty password
                // before it tries a linked user.
                if (!agent.getUser_class().equalsIgnoreCase("") && !agent.getUser_password().equalsIgnoreCase("") ){
                    createLinkedUser(con, ctx, user, dec, srvl);
                }

            } catch (TechException ex) {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            } catch (UserException ex) {
                logger.error("", ex);
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            } catch (OptiLockException ex) {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            logger.error("Cannot update, the agent is protected from updating");
        }
    }

    @Override
    public void deleteDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.error("Deleting Agent " + agent.toString());
        // Guarded by the flag on the incoming agent object, not by the value stored in the
        // database.
        if (!agent.isProtectedFromDelete()){

            ptAgents pt = new ptAgents();
            ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
            ctx.putS("TPF_XPAR1", "");

            try {
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl));

                // Column 0 of this table holds the numeric id and column 1 the agent name.
                LTable page = ctx.getLt("TABAGENTI_NOTI__pt.ltable_list");
                String agName = agent.getAgent_id();

                // Walk the list page by page until the agent is found or the pages are over
                boolean found = false;
                // Trace with three pages and the agent on page 2: page 1 has no match, so "N"
                // fetches page 2; the match there sets XPAR1 to "DL:" plus its id and the loop
                // ends. If page 3 is reached with no match, the else branch ends the loop.
                while (!found){
                    for (int r = 0; r < page.numRows(); r++){
                        if (agName.equalsIgnoreCase(page.getS(r,1))){
                            found = true;
                            int idDb = page.getI(r,0);
                            ctx.putS("TPF_XPAR1", "DL:" + idDb);
                            break;
                        }
                    }
                    // A further page is fetched only while the current page number is below the
                    // total and nothing matched.
                    if (page.getPaginaCorrenteQuery() < page.getNPagineTotaliQuery() && !found){
                        ctx.putS("TPF_VERBO", "qm_cfg2_agents_list");
                        ctx.putS("TPF_XPAR1", "N");
                        pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );
                        page = ctx.getLt("TABAGENTI_NOTI__pt.ltable_list");
                    } else {
                        // We leave the loop by forcing found to true
                        found = true;
                    }
                }
                // The verb is still the list verb; on a match XPAR1 is "DL:" plus the id. With no
                // match XPAR1 still holds the last paging value, so this run is another list
                // request and not a delete.
                pt.doRunExternal(ctx, con, user, dec, LProperties.build(srvl) );
            } catch (TechException ex) {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            } catch (UserException ex) {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            } catch (OptiLockException ex) {
                java.util.logging.Logger.getLogger(SAgentAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            logger.error("Cannot delete, agent is protected from deletion");
        }
    }


    @Override
    public void cleanUp(LContext ctx) {
        // Clean up context
        ctx.eliminaPrefisso("TPF_");
        ctx.putS("TABAGENTI_NOTI_id_agente", "");
        ctx.putS("TABAGENTI_NOTI_nome_agente", "");
        ctx.putS("TABAGENTI_NOTI_descr_agente", "");
        ctx.putS("TABAGENTI_NOTI_aliases",  "");
        ctx.putS("TABAGENTI_NOTI_current_terminal", "");
        ctx.eliminaPrefisso("TABUSERS");
    }

    @Override
    public String getDescriptor() {
        // Returns the agent's display name, not the agent id used for matching.
        return agent.getAgent_name();
    }


    /**
     * Loads all classes and returns the id in column 0 of the first row whose name matches,
     * ignoring case; "agents" matching a row "AGENTS" with id "4" gives "4". When the query fails
     * or nothing matches, the input comes back unchanged.
     */
    private String getUserClassId(String className, Connection con){
        String query = "SELECT id_classe, nome_classe FROM arch_classes";
        LTable classes = null;
        try{
            classes = SQL.selectLt(con, query);
        } catch (TechException e){
            return className;
        }

        for (int r = 0; r < classes.numRows(); r++){
            String name = classes.getS(r,1);
            if (name.equalsIgnoreCase(className) ){
                return classes.getS(r,0);
            }
        }
        // If no match, return the entry which may have been already a number.
        return className;
    }
}
