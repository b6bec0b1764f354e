/*
 * Provides the editor for client records stored in qm_clients, built on the paged-transactor
 * framework. doRun takes the context, decoder and user from the HTTP session and hands them to
 * doRunExternal, which sets up the environment and then processes the verb. The PT* methods are
 * the hooks this editor overrides: the list query with an optional search restriction, decoding of
 * each row's status, validation on save, loading linked cases, cloning and the delete check.
 * checkThatXrefIsValid is static, so callers can run the same external-reference rules on other
 * tables and code prefixes.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client editor.
 * 
 */
public class ptClients extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    static final Logger logger = LoggerFactory.getLogger(ptClients.class);
    /**
     * Each row pairs a sort key with its ascending and descending ORDER BY clause; note that the
     * "key" sort orders by the security_key column.
     */
    public static final String[][] SORTINGS = new String[][]{
        {"name", "ORDER BY name ASC", "ORDER BY name DESC"},
        {"contact", "ORDER BY contact ASC", "ORDER BY contact DESC"},
        {"email", "ORDER BY email ASC", "ORDER BY email DESC"},
        {"key", "ORDER BY security_key ASC", "ORDER BY security_key DESC"},
        {"xref", "ORDER BY external_ref ASC", "ORDER BY external_ref DESC"},
        {"status", "ORDER BY status ASC", "ORDER BY status DESC"},
    };

    /** Creates a new instance of ptClients */
    public ptClients() {
        // The prefix "TABCLIENTS" is the one form values are read with, for example
        // TABCLIENTS_name in PTValidateRecord.
        PTSetup(KA.TABELLA_CLIENTS, "TABCLIENTS", "id", "qm_clients", 30, SORTINGS);
    }

    /** Called from outside the engine */
    @Override
    public void doRun(HttpServletRequest request, ServletContext svc, Connection conn) throws UserException, OptiLockException, TechException {
        // The session must already hold the TPF_CONTESTO, TPF_DECODER and TPF_USER attributes,
        // which the login and framework layers are expected to have stored.
        HttpSession sess = request.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser) sess.getAttribute("TPF_USER");
        LProperties cfg = LProperties.build(svc);

        // The work is delegated so that the same path can run from callers that have no servlet
        // request.
        doRunExternal(ctx, conn, usr, dec, cfg);
    }

    /** Setup the pager on external case */
    public void doRunExternal(LContext ctx, Connection conn, LUser usr, LDecoder dec, LProperties cfg)
            throws TechException, UserException, OptiLockException {
        setupTabelleContesto(conn, ctx, dec);
        // Verb processing comes last, after the lookup tables and the environment are in place.
        PTSetEnvironment(ctx, conn, usr, dec, cfg);
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // Log entries identify the edited record through the TABCLIENTS_id field.
        return EditorLoggingInfo.build(4261, 4262, "TABCLIENTS_id");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        // The editor requires the security key USR_CLIENTS_EDIT.
        return Str.iListOf(new String[] {
            "USR_CLIENTS_EDIT"
        });
    }

    /**
     * No lookup tables to set up here.
     */
    private void setupTabelleContesto(Connection conn, LContext ctx, LDecoder dec) throws TechException {
    }

    /** Set the SQL and the layout for the grid */
    public void PTSelectListSql(String hint, String omni) throws TechException {
        // This decode view is what PTImproveResultLtable uses to turn each row's status into its
        // icon.
        pt_oDec.doLoadVista("record_status_icon", "record_status.txt", 0, 2);
        // Column order matters: status is index 5 and the empty decoded_status placeholder is
        // index 6, which PTImproveResultLtable fills for each row.
        String xFields = "id, name, contact, email, security_key, status, '' as decoded_status, external_ref";
        String xOrder = "ORDER BY name ASC";

        // The search restriction applies only when the hint is "WithQuery" (in any case) and the
        // search text is not empty; otherwise the whole table is listed with an empty description.
        if (hint.equalsIgnoreCase("WithQuery") && omni.length() > 0) {
            String xDesc = "Restriction: " + omni;
            // The WHERE clause matches the search text against the name, contact, external_ref,
            // security_key and email columns.
            String xFrom = " FROM qm_clients  "
                    + "WHERE " + SQL.smartLikeFields(
                    new String[]{"name", "contact", "external_ref", "security_key", "email"},
                    omni);

            PTSetPagedQuery(xDesc, xFields, xFrom, xOrder);
        } else {
            String xDesc = "";
            String xFrom = " FROM qm_clients ";

            PTSetPagedQuery(xDesc, xFields, xFrom, xOrder);
        }
    }

    /** Set decoded values for the list */
    @Override
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
        // Each row's decoded status is derived from the raw value in column 5; this relies on the
        // column order in PTSelectListSql.
        for (int i = 0; i < lt.numRows(); i++) {
            String stat = lt.getS(i, 5);
            lt.putS(i, 6, pt_oDec.decode("record_status_icon", stat));
        }
        return lt;
    }

    /** Validation */
    @Override
    public void PTValidateRecord() throws TechException, UserException {
        String xName = pt_oC.getS("TABCLIENTS_name");
        String xXref = pt_oC.getS("TABCLIENTS_external_ref");
        int id = pt_oC.getI("TABCLIENTS_id");
        
        // A save is rejected when another record already holds the same name, and the message
        // quotes the offending name.
        if (isFieldValueAlreadyPresent(id, "name", xName))
            throw new UserException(pt_oDec.k("edit_clients_name_present") + ": '" + xName + "'");
        
        int mergeId = pt_oC.getI("TABCLIENTS_merge_id");
        
        // Set merge id to be an integer
        pt_oC.putI("TABCLIENTS_merge_id", mergeId);
        
        // Check if the xref is valid
        xXref = checkThatXrefIsValid(pt_conn, pt_oDec, "qm_clients", "K", id, xXref);
        // The returned value is written back, so a new record saved with an empty xref is stored
        // with the generated code.
        pt_oC.putS("TABCLIENTS_external_ref", xXref);
    }

    /** Post record operations not needed here */
    @Override
    public void PTAfterRecordSaved(int id) throws TechException {
    }

    /** Load help table for cases */
    @Override
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
        // Loads the cases that use this client and stores them under TABCLIENTS.ltUsedByCases for
        // the editor page.
        LTable lt = Cases.loadCasesForClient(pt_conn, id, 50);
        pt_oC.putLt("TABCLIENTS.ltUsedByCases", lt);
    }

    /** Nothing special here */
    @Override
    public void PTSetEmptyRecord() throws TechException {
    }

    /** Clone the record */
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        this.fixNewRecordName("name");
        // The clone gets a fresh client code; keeping the original xref would make the clone fail
        // the uniqueness check in checkThatXrefIsValid when saved.
        pt_oC.putS("TABCLIENTS_external_ref", getNextUnusedClientCode(pt_conn));
    }

    /** Nothing to do after cloning */
    @Override
    public void PTRecordJustCloned(int cloneId, int id) throws TechException {
    }

    /** This client is in use ? */
    public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
        // Deletion is refused while any case still references this client.
        if (Cases.areThereCasesForClient(pt_conn, id)) {
            throw new UserException(pt_oDec.k("edit_clients_client_in_use"));
        }
    }

    
    /**
     * Check if the xref is valid and available.
     * Throws UserException if there are problems.
     * Returns the corrected xref.
     */
    public static String checkThatXrefIsValid(
            Connection conn, LDecoder l, String tableName, String xPrefColumn, int id, String xXref) throws UserException, TechException {

        //  Validate and check the name of the (possibly empty) xref
        if (! Clients.isXrefNameValid(xXref)) {
            // The format check runs first and also sees empty values, which then go through the
            // new and existing record rules below.
            throw new UserException(l.k("edit_clients_xref_not_allowed"));
        }

        // NEW RECORD
        if (id == 0) {
            // An id of 0 marks a new record: an empty xref is replaced by the next unused code,
            // and a given xref must not exist yet.
            if (xXref.isEmpty()) {
                return Clients.getNextUnusedCode(conn, tableName, xPrefColumn);
            } else {
                // Check that there is no such xref
                if (Clients.xrefExists(conn, tableName, xXref)) {
                    throw new UserException(l.k("edit_clients_xref_already_present"));
                } else {
                    return xXref;
                }
            }
        }

        // EXISTING RECORD
        if (xXref.isEmpty()) {
            // An existing record must keep an xref.
            throw new UserException(l.k("edit_clients_xref_missing"));
        } else {
            // Check this is not someone else's xref
            int xid = Clients.currentXrefId(conn, tableName, xXref);
            // An xref is accepted when it is unused (xid of 0 or less) or belongs to this record;
            // for example, editing record 7 with an xref found on record 7 returns it unchanged,
            // while one found on record 9 is rejected.
            if (xid > 0 && xid != id) {
                throw new UserException(l.k("edit_clients_xref_already_present"));
            } else {
                return xXref;
            }
        }
    }

    
    /** Get the next available code */
    public static String getNextUnusedClientCode(Connection conn) throws TechException {
        // Client codes use the "K" prefix column of qm_clients.
        return Clients.getNextUnusedCode(conn, "qm_clients", "K");
    }

}
