/* Stand-in for the TPF framework class it.garlevan.tpf.transaction.db.PagedTransactor,
   written from its callers in this project. */
package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The paged list and record editor of one table.
 *
 * A subclass calls PTSetup in its constructor with the column layout (rows of
 * {dbColumn, contextLabel, length, type}, type I = integer, C = text, D = date), the context
 * prefix, the primary key column, the table and the page size, and the sortings (rows of
 * {sortKey, ascending ORDER BY, descending ORDER BY}; the list keeps the order of its query, as
 * no page asks for another). Then per request: PTSetEnvironment,
 * PTProcessVerb.
 *
 * Verbs (TPF_VERBO) ending in "_list", by TPF_XPAR1:
 *   ""        first page of the list; the search text is the context field getCtxtLabelQuery()
 *   "N" / "P" next / previous page of the list in the context
 *   "DL:id"   delete record id, then list the same page again
 * Verbs ending in "_edit", by TPF_XPAR1:
 *   id        load record id into the context fields
 *   "N"       empty record (new)
 *   "S"       validate and save: insert when the primary key field is empty or 0, else update
 *             (checking sys_optilock); then the record is loaded again
 *   "C"       save a copy of the record in the fields as a new record, then load the copy
 *   "D"       delete the record in the fields (checking sys_optilock), empty the fields
 * After every change the list is read again. The list goes in the context as
 * <PREFIX>__pt.ltable_list, the fields as the context labels of the layout (<PREFIX>_<column>).
 * The audit columns sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica
 * and sys_optilock, when in the layout, are filled here.
 */
public class PagedTransactor {

	public LContext pt_oC = null;
	public Connection pt_conn = null;
	public LUser pt_oU = null;
	public LDecoder pt_oDec = null;
	public LProperties pt_props = null;

	protected String[][] pt_columns = new String[0][];
	protected String pt_prefix = "";
	protected String pt_pk = "";
	protected String pt_table = "";
	protected int pt_pageSize = 0;

	/** The query PTSelectListSql sets through PTSetPagedQuery. */
	private PagedQuery pt_query = null;

	public PagedTransactor() {
	}

	// ---------------------------------------------------------------- set-up

	public void PTSetup(String[][] columns, String ctxPrefix, String pkColumn, String dbTable, int pageSize,
			String[][] sortings) {
		pt_columns = columns;
		pt_prefix = ctxPrefix;
		pt_pk = pkColumn;
		pt_table = dbTable;
		pt_pageSize = pageSize;
	}

	public void PTSetEnvironment(LContext oC, Connection conn, LUser oU, LDecoder oDec, LProperties props) {
		pt_oC = oC;
		pt_conn = conn;
		pt_oU = oU;
		pt_oDec = oDec;
		pt_props = props;
	}

	/** Sets the environment and processes the verb in the context. */
	public void doRunExternal(LContext oC, Connection conn, LUser oU, LDecoder oDec, LProperties props)
			throws TechException, UserException, OptiLockException {
		PTSetEnvironment(oC, conn, oU, oDec, props);
		PTProcessVerb();
	}

	public String getTablePrefix() {
		return pt_prefix;
	}

	public String getPkField() {
		return pt_pk;
	}

	/** The context field holding the search text of the list. */
	public String getCtxtLabelQuery() {
		return pt_prefix + "__pt.query";
	}

	/** The context field holding the list. */
	public String getCtxtLabelList() {
		return pt_prefix + "__pt.ltable_list";
	}

	/** Sets the list query: fromAndWhere starts with FROM, orderBy is an ORDER BY clause. */
	public void PTSetPagedQuery(String description, String selectColumns, String fromAndWhere, String orderBy,
			String... params) {
		pt_query = new PagedQuery(description, selectColumns, fromAndWhere, orderBy, pt_pageSize);
		pt_query.setParams(java.util.Arrays.asList(params));
	}

	/** The security keys a user needs, all of them, to run any verb. */
	public List<String> requiredSecurityKeys() {
		return new ArrayList<String>();
	}

	// ---------------------------------------------------------------- hooks

	/**
	 * Sets the list query through PTSetPagedQuery. selectType is "WithQuery" with the search text
	 * when one is given, else "" and "". By default every column of the layout, unfiltered.
	 */
	public void PTSelectListSql(String selectType, String queryText) throws TechException {
		PTSetPagedQuery("", columnList(false), "FROM " + pt_table, "ORDER BY " + pt_pk);
	}

	/** Changes a page of the list before it goes in the context. */
	public LTable PTImproveResultLtable(LTable page) throws TechException {
		return page;
	}

	/** Checks (and may rewrite) the fields before a save; a UserException refuses it. */
	public void PTValidateRecord() throws TechException, UserException {
	}

	/** Called after a record is loaded into the fields. */
	public void PTImproveLoadedRecord(int id) throws TechException, UserException {
	}

	/** Called after a record is saved, before it is loaded again. */
	public void PTAfterRecordSaved(int id) throws TechException {
	}

	/** Called after the fields are emptied for a new record. */
	public void PTSetEmptyRecord() throws TechException {
	}

	/** Called before the record in the fields (id) is saved as a copy; changes the fields. */
	public void PTCloneThisRecord(int id) throws TechException, UserException {
	}

	/** Called after a copy was saved: cloneId is the new record, id the one it was copied from. */
	public void PTRecordJustCloned(int cloneId, int id) throws TechException {
	}

	/** Called before a delete; a UserException refuses it. */
	public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
	}

	/**
	 * Called after each change to the table: op is INSERT, UPDATE, CLONE (id = the new record)
	 * or DELETE.
	 */
	protected void PTAfterRecordChanged(String op, int id) throws TechException {
	}

	// ---------------------------------------------------------------- verbs

	/** Runs the verb in TPF_VERBO with TPF_XPAR1 (see the class comment). */
	public void PTProcessVerb() throws TechException, UserException, OptiLockException {
		for (String k : requiredSecurityKeys()) {
			if (pt_oU == null || !pt_oU.hasKey(k)) {
				throw new UserException("You do not have the security key " + k + " required for this page.");
			}
		}
		String verb = pt_oC.getS("TPF_VERBO");
		String xPar1 = pt_oC.getS("TPF_XPAR1");
		if (verb.endsWith("_list")) {
			processList(xPar1);
		} else if (verb.endsWith("_edit")) {
			processEditor(xPar1);
		} else {
			throw new TechException("PagedTransactor: nome del verbo non corretto");
		}
	}

	private void processList(String xPar1) throws TechException, UserException, OptiLockException {
		if (xPar1.length() == 0) {
			listPage(1);
		} else if (xPar1.equalsIgnoreCase("N") || xPar1.equalsIgnoreCase("P")) {
			LTable old = pt_oC.getLt(getCtxtLabelList());
			if (old.getMeta(PagedQuery.M_FIELDS).isEmpty()) {
				listPage(1);
			} else {
				PagedQuery pq = new PagedQuery();
				pq.setPageFromLTable(old, xPar1.equalsIgnoreCase("N") ? 1 : -1);
				storeList(pq.getData(pt_conn));
			}
		} else if (xPar1.startsWith("DL:")) {
			int id = toInt(xPar1.substring(3));
			PTAssertRecordIsDeletable(id);
			deleteRecord(id, false);
			PTAfterRecordChanged("DELETE", id);
			relist();
		} else {
			throw new TechException("PagedTransactor: parametro non buono per lista:'" + xPar1 + "'");
		}
	}

	private void processEditor(String xPar1) throws TechException, UserException, OptiLockException {
		String pkLabel = pt_prefix + "_" + pt_pk;
		if (xPar1.equalsIgnoreCase("N")) {
			emptyRecord();
			PTSetEmptyRecord();

		} else if (xPar1.equalsIgnoreCase("S")) {
			PTValidateRecord();
			int id = pt_oC.getI(pkLabel);
			String op = "UPDATE";
			if (id == 0) {
				id = insertRecord();
				op = "INSERT";
			} else {
				updateRecord(id);
			}
			PTAfterRecordSaved(id);
			PTAfterRecordChanged(op, id);
			loadRecord(id);
			relist();

		} else if (xPar1.equalsIgnoreCase("C")) {
			int id = pt_oC.getI(pkLabel);
			if (id == 0) {
				throw new UserException("Please save the record before cloning it.");
			}
			PTCloneThisRecord(id);
			int cloneId = insertRecord();
			PTRecordJustCloned(cloneId, id);
			PTAfterRecordChanged("CLONE", cloneId);
			loadRecord(cloneId);
			relist();

		} else if (xPar1.equalsIgnoreCase("D")) {
			int id = pt_oC.getI(pkLabel);
			PTAssertRecordIsDeletable(id);
			deleteRecord(id, true);
			PTAfterRecordChanged("DELETE", id);
			emptyRecord();
			relist();

		} else if (toInt(xPar1) > 0) {
			loadRecord(toInt(xPar1));

		} else {
			throw new TechException("PagedTransactor: parametro non buono per editor:'" + xPar1 + "'");
		}
	}

	// ---------------------------------------------------------------- list

	/** Reads one page of the list from the query PTSelectListSql sets. */
	private void listPage(int page) throws TechException {
		String text = pt_oC.getS(getCtxtLabelQuery()).trim();
		pt_query = null;
		if (text.length() > 0) {
			PTSelectListSql("WithQuery", text);
		} else {
			PTSelectListSql("", "");
		}
		if (pt_query == null) {
			throw new TechException("PagedTransactor: no list query was set");
		}
		pt_query.setPage(page);
		storeList(pt_query.getData(pt_conn));
	}

	/** Reads the list again on the page it shows. */
	private void relist() throws TechException {
		listPage(Math.max(1, pt_oC.getLt(getCtxtLabelList()).getPaginaCorrenteQuery()));
	}

	private void storeList(LTable raw) throws TechException {
		LTable lt = PTImproveResultLtable(raw);
		if (lt != raw) {
			PagedQuery.copyPageData(raw, lt);
		}
		pt_oC.putLt(getCtxtLabelList(), lt);
	}

	// ---------------------------------------------------------------- record

	/** Loads a record into the context fields. */
	public void loadRecord(int id) throws TechException, UserException {
		String sql = "SELECT " + columnList(false) + " FROM " + pt_table + " WHERE " + pt_pk + " = ?";
		boolean found = false;
		try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					found = true;
					for (int i = 0; i < pt_columns.length; i++) {
						String v = rs.getString(i + 1);
						pt_oC.putS(pt_columns[i][1], (v == null) ? "" : v);
					}
				}
			}
		} catch (SQLException e) {
			throw new TechException("PagedTransactor: " + e.getMessage() + " - " + sql, e);
		}
		if (!found) {
			throw new UserException("The record #" + id + " does not exist.");
		}
		PTImproveLoadedRecord(id);
	}

	private void emptyRecord() {
		for (String[] c : pt_columns) {
			pt_oC.putS(c[1], "");
		}
		pt_oC.putS(pt_prefix + "_" + pt_pk, "");
	}

	/** Inserts the fields as a new record; returns its key, also put in the key field. */
	private int insertRecord() throws TechException {
		List<String[]> cols = dataColumns();
		StringBuilder names = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		for (String[] c : cols) {
			names.append(names.length() > 0 ? ", " : "").append(c[0]);
			vals.append(vals.length() > 0 ? ", " : "").append("?");
		}
		for (String[] c : pt_columns) {
			String audit = auditValue(c[0], true);
			if (audit != null) {
				names.append(names.length() > 0 ? ", " : "").append(c[0]);
				vals.append(vals.length() > 0 ? ", " : "").append(audit);
			}
		}
		String sql = "INSERT INTO " + pt_table + " (" + names + ") VALUES (" + vals + ")";
		int id = 0;
		try (PreparedStatement ps = pt_conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			int n = setValues(ps, cols, 1);
			setAuditUser(ps, true, n);
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				if (rs.next()) {
					id = rs.getInt(1);
				}
			}
		} catch (SQLException e) {
			throw new TechException("PagedTransactor: " + e.getMessage() + " - " + sql, e);
		}
		pt_oC.putI(pt_prefix + "_" + pt_pk, id);
		return id;
	}

	/** Updates a record from the fields; with sys_optilock, only the version that was loaded. */
	private void updateRecord(int id) throws TechException, UserException, OptiLockException {
		List<String[]> cols = dataColumns();
		StringBuilder set = new StringBuilder();
		for (String[] c : cols) {
			set.append(set.length() > 0 ? ", " : "").append(c[0]).append(" = ?");
		}
		for (String[] c : pt_columns) {
			String audit = auditValue(c[0], false);
			if (audit != null) {
				set.append(set.length() > 0 ? ", " : "").append(c[0]).append(" = ").append(audit);
			}
		}
		String optiLabel = optilockLabel();
		String sql = "UPDATE " + pt_table + " SET " + set + " WHERE " + pt_pk + " = ?"
				+ (optiLabel != null ? " AND sys_optilock = ?" : "");
		int n;
		try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
			int p = setValues(ps, cols, 1);
			p = setAuditUser(ps, false, p);
			ps.setInt(p++, id);
			if (optiLabel != null) {
				ps.setInt(p, pt_oC.getI(optiLabel));
			}
			n = ps.executeUpdate();
		} catch (SQLException e) {
			throw new TechException("PagedTransactor: " + e.getMessage() + " - " + sql, e);
		}
		if (n == 0) {
			missingOrChanged(id);
		}
	}

	/** Deletes a record; withOptilock checks the version in the fields. */
	private void deleteRecord(int id, boolean withOptilock) throws TechException, UserException, OptiLockException {
		String optiLabel = withOptilock ? optilockLabel() : null;
		String sql = "DELETE FROM " + pt_table + " WHERE " + pt_pk + " = ?"
				+ (optiLabel != null ? " AND sys_optilock = ?" : "");
		int n;
		try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
			ps.setInt(1, id);
			if (optiLabel != null) {
				ps.setInt(2, pt_oC.getI(optiLabel));
			}
			n = ps.executeUpdate();
		} catch (SQLException e) {
			throw new TechException("PagedTransactor: " + e.getMessage() + " - " + sql, e);
		}
		if (n == 0 && optiLabel != null) {
			missingOrChanged(id);
		}
	}

	private void missingOrChanged(int id) throws TechException, UserException, OptiLockException {
		if (isIdPresent(id)) {
			throw new OptiLockException("The record #" + id + " was changed by someone else. Please load it again.",
					pt_table + "." + pt_pk + "=" + id);
		}
		throw new UserException("The record #" + id + " does not exist.");
	}

	private boolean isIdPresent(int id) throws TechException {
		return count("SELECT COUNT(*) FROM " + pt_table + " WHERE " + pt_pk + " = ?", id) > 0;
	}

	/** True when a record other than currentId holds value in column. */
	public boolean isFieldValueAlreadyPresent(int currentId, String column, String value) throws TechException {
		String sql = "SELECT COUNT(*) FROM " + pt_table + " WHERE " + column + " = ? AND " + pt_pk + " <> ?";
		try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
			ps.setString(1, value);
			ps.setInt(2, currentId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new TechException("PagedTransactor: " + e.getMessage() + " - " + sql, e);
		}
	}

	/**
	 * Changes the field <PREFIX>_<column> so that no record holds its value: "x" becomes "x_1",
	 * or "x_2" when "x_1" is taken, and so on.
	 */
	public void fixNewRecordName(String column) throws TechException {
		String label = pt_prefix + "_" + column;
		String base = pt_oC.getS(label);
		int n = 1;
		while (isFieldValueAlreadyPresent(0, column, base + "_" + n)) {
			n++;
		}
		pt_oC.putS(label, base + "_" + n);
	}

	// ---------------------------------------------------------------- helpers

	private int count(String sql, int id) throws TechException {
		try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new TechException("PagedTransactor: " + e.getMessage() + " - " + sql, e);
		}
	}

	/** The layout's columns, comma separated. */
	private String columnList(boolean withoutPk) {
		StringBuilder sb = new StringBuilder();
		for (String[] c : pt_columns) {
			if (withoutPk && c[0].equals(pt_pk)) {
				continue;
			}
			sb.append(sb.length() > 0 ? ", " : "").append(c[0]);
		}
		return sb.toString();
	}

	/** The columns written from the fields: all but the key and the audit columns. */
	private List<String[]> dataColumns() {
		List<String[]> l = new ArrayList<>();
		for (String[] c : pt_columns) {
			if (!c[0].equals(pt_pk) && auditValue(c[0], true) == null) {
				l.add(c);
			}
		}
		return l;
	}

	/** The SQL value of an audit column, or null when the column is not one. */
	private static String auditValue(String column, boolean insert) {
		switch (column) {
		case "sys_dt_creazione":
			return insert ? "NOW()" : null;
		case "sys_user_creazione":
			return insert ? "?" : null;
		case "sys_dt_modifica":
			return "NOW()";
		case "sys_user_modifica":
			return "?";
		case "sys_optilock":
			return insert ? "1" : "sys_optilock + 1";
		default:
			return null;
		}
	}

	/** Sets the user id for the audit user columns, in layout order; returns the next index. */
	private int setAuditUser(PreparedStatement ps, boolean insert, int p) throws SQLException {
		int uid = (pt_oU == null) ? 0 : toInt(pt_oU.getUserId());
		for (String[] c : pt_columns) {
			if ("?".equals(auditValue(c[0], insert))) {
				ps.setInt(p++, uid);
			}
		}
		return p;
	}

	/** Sets the field values of the columns from index p; returns the next index. */
	private int setValues(PreparedStatement ps, List<String[]> cols, int p) throws SQLException {
		for (String[] c : cols) {
			String v = pt_oC.getS(c[1]);
			String type = (c.length > 3) ? c[3] : "C";
			if (type.equalsIgnoreCase("I")) {
				ps.setLong(p++, toLong(v));
			} else if (type.equalsIgnoreCase("D") && v.trim().length() == 0) {
				ps.setNull(p++, Types.VARCHAR);
			} else {
				ps.setString(p++, v);
			}
		}
		return p;
	}

	private String optilockLabel() {
		for (String[] c : pt_columns) {
			if (c[0].equals("sys_optilock")) {
				return c[1];
			}
		}
		return null;
	}

	private static int toInt(String s) {
		return (int) toLong(s);
	}

	private static long toLong(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}
