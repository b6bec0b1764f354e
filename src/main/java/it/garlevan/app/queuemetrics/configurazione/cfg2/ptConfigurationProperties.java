/*
 * Edits the configuration.properties file as if it were a table of key/value records. Each key's
 * id is a hash of the key, and a hash of the whole file text serves as the optimistic-lock value.
 * PTProcessVerb sends _list verbs to processMyList, which loads the properties and filters them by
 * the search text, and _edit verbs to processMyEditor, which opens, saves or deletes one key.
 * Every write goes through updateFile: it checks the EDIT_CFG key and the file hash, comments out
 * existing assignments of the key, appends a signed new assignment and rewrites the whole file.
 * filenameCfgProps must be set before any of this runs, because every read and write uses that
 * path.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.TextFile;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.transaction.db.PagedTransactor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration.Properties File Editor.
 *
 * This editor reads and writes the configuration file. A lot of
 * smartness is coded into it, to preserve the qualities of the file.
 * This includes writing a comment every time one property is written,
 * adding information, as well as preserving the original comments in the
 * properties file.
 */
public class ptConfigurationProperties extends PagedTransactor {

    private final Logger logger = LoggerFactory.getLogger(ptConfigurationProperties.class);
    /**
     * This path is the file that every read, write and editability check uses; it is empty until
     * the caller sets it.
     */
    public String filenameCfgProps = "";
    public SysLog syslog = null;
    public static final String[][] SORTINGS = new String[][]{
        {"by_k", "ORDER BY dnis_k ASC", "ORDER BY dnis_k DESC"},
        {"by_v", "ORDER BY dnis_v ASC", "ORDER BY dnis_v DESC"},
    };
    /**
     * Describes columns for PTSetup even though no database table exists; each row gives the
     * column name, the context label, a length and a type code.
     */
    public static final String[][] TABELLA_FARLOKKA = new String[][]{
        {"dnis_id", "TABDNIS_dnis_id", "11", "I"}, //0
        {"dnis_k", "TABDNIS_dnis_k", "100", "C"}, //1
        {"dnis_v", "TABDNIS_dnis_v", "200", "C"}, //2
        {"sys_dt_creazione", "TABDNIS_sys_dt_creazione", "10", "D"}, //3
        {"sys_user_creazione", "TABDNIS_sys_user_creazione", "11", "I"}, //4
        {"sys_dt_modifica", "TABDNIS_sys_dt_modifica", "10", "D"}, //5
        {"sys_user_modifica", "TABDNIS_sys_user_modifica", "11", "I"}, //6
        {"sys_optilock", "TABDNIS_sys_optilock", "11", "I"}, //7
    };
    // ++++++++++ editor properties ++++++++++
    private String LABEL_id = null;
    /**
     * These context labels are built in the constructor by joining the table prefix to a field
     * name with an underscore.
     */
    private String LABEL_key = null;
    private String LABEL_val = null;
    private String LABEL_optilock = null;

    /** Creates a new instance of ptConfigurationProperties */
    public ptConfigurationProperties() {
        // "-" stands where a table name would go, because listing and editing here read the file
        // instead of running SQL.
        PTSetup(
                TABELLA_FARLOKKA,
                "CFG",
                "id",
                "-",
                9999,
                SORTINGS);

        String prefix = this.getTablePrefix();
        LABEL_id = prefix + "_" + getPkField();
        LABEL_key = prefix + "_" + "key";
        LABEL_val = prefix + "_" + "val";
        LABEL_optilock = prefix + "_" + "sys_optilock";
    }

    /** Processa il verbo. Implementazioni specifiche di derivate possono ridefinire questo metodo */
    @Override
    public void PTProcessVerb() throws TechException, UserException, OptiLockException {
        // Only the suffix of the verb matters; anything other than _list or _edit is a technical
        // error.
        String verb = pt_oC.getS("TPF_VERBO");
        if (verb.endsWith("_list")) {
            processMyList();
        } else if (verb.endsWith("_edit")) {
            processMyEditor();
        } else {
            throw new TechException("PagedTransactor: nome del verbo non corretto");
        }
    }

    /** Restituisce la lista e la filtra per stringa di ricerca */
    private void processMyList() throws TechException, UserException, OptiLockException {
        // The filter is a case-sensitive substring match on either the key or the value; an empty
        // query lists every property.
        String query = pt_oC.getS(getCtxtLabelQuery());

        LTitledTable lt = new LTitledTable();
        LProperties props = getProps();
        for (String key : (Set<String>) (Set) props.keySet()) {
            String val = props.getS(key);

            boolean ok = false;
            if (query.length() > 0) {
                if (key.contains(query) || val.contains(query)) {
                    ok = true;
                }
            } else {
                ok = true;
            }
            if (ok) {
                int rec = lt.numRows();
                // The row id is the key's hash, which loadRecordById later matches to find the key
                // again.
                lt.putI(rec, "id", hash(key));
                lt.putS(rec, "key", key);
                lt.putS(rec, "val", val);
                lt.putS(rec, "x", "-");                
            }
        }
        // The list is published under CFG__pt.ltable_list for the page.
        pt_oC.putLt("CFG__pt.ltable_list", lt);
    }

    /** L'editor serve sia per l'insert che per l'update che per il delete */
    private void processMyEditor() throws TechException, UserException, OptiLockException {
        // Codes: N and C are rejected, D deletes, S saves, and a positive number opens the record
        // with that id.
        String xPar1 = pt_oC.getS("TPF_XPAR1");
        int id = pt_oC.getI(LABEL_id);

        if (xPar1.equalsIgnoreCase("N")) {
            throw new UserException("Op NEW not implemented");

        } else if (xPar1.equalsIgnoreCase("D")) {
            // The hash is read from the file just before the write, so the optimistic check in
            // updateFile compares against the current file.
            int chash = getFileHash();
            String key = loadRecordById(id);
            logger.info("Deleting key:" + key);
            // Deleting writes an empty value: the old lines are commented out and an assignment
            // with the empty value is appended.
            updateFile(id, key, "", chash);

        } else if (xPar1.equalsIgnoreCase("C")) {
            throw new UserException("Op CLONE not implemented");

        } else if (xPar1.equalsIgnoreCase("S")) {
            String key = pt_oC.getS(LABEL_key);
            String val = pt_oC.getS(LABEL_val);
            // This is the file hash that loadRecordById stored when the record was opened; if the
            // file changed since then, updateFile throws OptiLockException.
            int chash = pt_oC.getI(LABEL_optilock);

            // updateFile returns the hash of the key that was written, so a save that changes the
            // key reloads the record under its new id.
            id = updateFile(id, key, val, chash);
            loadRecordById(id);

        } else if (U.cint(xPar1) > 0) {
            // apertura di un record esistente. Il parametro e' l'ID
            loadRecordById(U.cint(xPar1));

        } else {
            throw new TechException("PagedTransactor: parametro non buono per editor:'" + xPar1 + "'");
        }
    }

    /** Utility per caricare un parametro usando l'ID */
    public String loadRecordById(int id) throws TechException {
        // Scans the keys and takes the first one whose hash equals the id; when two keys share a
        // hash, the iteration order decides which one is found.
        LProperties props = getProps();

        boolean found = false;
        String res = "";
        for (String key : (Set<String>) (Set) props.keySet()) {
            String val = props.getS(key);
            if (hash(key) == id) {
                pt_oC.putI(LABEL_id, id);
                pt_oC.putS(LABEL_key, key);
                pt_oC.putS(LABEL_val, val);
                // Stores the current file hash as the optimistic-lock value for a later save.
                pt_oC.putI(LABEL_optilock, getFileHash());
                res = key;
                found = true;
                break;
            }
        }
        if (! found) {
            throw new TechException("Could not find property with hash code #" + id);
        }
        return res;
    } 

    /** Fa tutto il lavoro inline e ritorna l'hash della chiave di config */
    public int updateFile(int id, String key, String val, int givenFileHash) throws TechException, OptiLockException {
        // The user must hold the EDIT_CFG key before anything is read or written.
        if (! pt_oU.hasKey("EDIT_CFG")) {
            throw new TechException("The key EDIT_CFG is required for editing configuration.properties");
        }
        
        // optilock
        if (givenFileHash > 0) {
            int fileHash = getFileHash();
            if (givenFileHash != fileHash) {
                logger.error("Raising optilock exeption for id #" + id
                        + " reqd: " + fileHash + " got:" + givenFileHash);
                throw new OptiLockException("Wrong optilock", "");
            }
        }
        if (key.trim().length() == 0) {
            throw new TechException("Trying to set empty key on configuration.properties");
        }

        // The whole file is read, changed in memory and written back in one piece.
        String body = slurpFile();
        body = setKey(body, key, val);
        saveNewContents(body);

        return hash(key);
    }

    public boolean isEditable() {
        return (new File(filenameCfgProps)).canWrite();
    }

    /**
     * Set a key for the given text. This function is quite complicated
     * as it has to deal with comments etc.
     */
    private String setKey(String body, String key, String val) {
        // An empty body is returned unchanged, and saveNewContents then writes nothing, so an
        // empty file is never given a first entry.
        if (body.isEmpty()) {
            return body;
        }
        // Splits on LF or CRLF, but the output always uses LF; a body made only of line breaks
        // splits to no lines and returns "", which again stops the save.
        String[] lines = body.split("\\r?\\n");

        if (lines == null || lines.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(lines.length);
        for (String line : lines) {
            // A line whose first non-blank text is the exact key followed by optional spaces and
            // "=" is commented out with its value kept. For example, "  db.url = x" becomes "#
            // db.url=x". "db.urlx=1" is left alone because "=" must follow the key. Quoting keeps
            // dots and "$" literal.
            line = line.replaceAll("^\\s*" + Pattern.quote(key) + "\\s*=\\s*", Matcher.quoteReplacement("# " + key + "="));
            sb.append(line).append("\n");
        }

        String name = pt_oU.getLogin();
        // Each write is signed with the user's login and the current time as a comment line.
        sb.append("\n# ").append(name).append(" @ ").append(new Date().toString()).append("\n");
        // The value is escaped for the properties format before it is appended as the new
        // assignment.
        sb.append(key).append("=").append(StringEncoder.toPropertyEntry().process(val)).append("\n");

        // Every key set is recorded in the system log together with its value.
        sysLog().logCfgPropsSet(pt_conn, key, val);

        return sb.toString();
    }

    /** Converte le stringhe in int cosi' ho un id intero */
    private int hash(String s) {
        // The remainder keeps the magnitude under 999999999, and the absolute value makes it
        // non-negative. For example, a hashCode of -1234567890 gives a remainder of -234567891 and
        // an id of 234567891.
        return Math.abs(s.hashCode() % 999999999);
    }

    /** Calcolo un check "globale" per l'optilock */
    public int getFileHash() throws TechException {
        // Any change to the file text changes this value, barring hash collisions, which is what
        // lets it detect concurrent edits.
        String body = slurpFile();
        return hash(body);
    }

    /** Load the properties in the system */
    private LProperties getProps() throws TechException {
        // The file is loaded again on every call, so lists and lookups always reflect what is on
        // disk.
        LProperties props = new LProperties();
        props.load(getPropsFile());

        return props;
    }

    private File getPropsFile() {
        return new File(filenameCfgProps);
    }

    private String slurpFile() throws TechException {
        try {
            return TextFile.loadFileAsLargeString(getPropsFile().getCanonicalPath());
        } catch (IOException ex) {
            logger.error("Loading cfg file", ex);
            throw new TechException("Cannot load configuration.properties");
        }
    }

    private void saveNewContents(String body) throws TechException {
        File f = getPropsFile();

        // An empty body is never written, which keeps the file from being truncated.
        if (body.length() > 0) {
            String enc = "UTF-8";
            logger.info("Writing to file named " + f + ". Encoding: " + enc);

            Writer out = null;
            try {
                out = new OutputStreamWriter(new FileOutputStream(f), enc);
                out.write(body);
            } catch (IOException ex) {
                logger.error("Saving cfg file", ex);
                throw new TechException("Cannot save configuration.properties");
            } finally {
                // A failure on close is logged but not rethrown, since the content has already
                // been written.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable ex) {
                    logger.error("On closure", ex);
                }
            }
        }
    }

    private SysLog sysLog() {
        try {
            // If the log cannot be built for the current user, a default SysLog is used so that
            // logging does not stop the edit.
            return SysLog.build(pt_oU, null, null);
        } catch (Exception ex) {
            return new SysLog();
        }
    }

    public void logConfigPropsRead() {
        sysLog().logCfgPropsViewed(pt_conn);
    }
    
}
