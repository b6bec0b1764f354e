/* Stand-in for the TPF framework class it.garlevan.tpf.SqlHelper,
   written from its callers in this project. */
package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and runs the INSERT or UPDATE of one record of a table with the audit columns
 * sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica and sys_optilock.
 * Values go in as statement parameters.
 */
public class SqlHelper {

	private String table = "";
	private String keyCol = "";
	private int keyVal = 0;
	private int sysUser = 0;
	private boolean sysFields = false;
	private final List<String> cols = new ArrayList<>();
	private final List<Object> vals = new ArrayList<>();

	public SqlHelper() {
	}

	public SqlHelper setTable(String table) {
		this.table = table;
		return this;
	}

	/** Fills the audit columns, with this user as creator or modifier. */
	public SqlHelper withSysFields(LUser u) {
		sysFields = true;
		sysUser = U.cint(u.getUserId());
		return this;
	}

	/** The key column and its value: 0 for a new record. */
	public SqlHelper addKey(String col, int value) {
		keyCol = col;
		keyVal = value;
		return this;
	}

	public SqlHelper addField(String col, String value) {
		cols.add(col);
		vals.add(value);
		return this;
	}

	public SqlHelper addField(String col, int value) {
		cols.add(col);
		vals.add(value);
		return this;
	}

	/**
	 * A key of 0 inserts a new record (sys_optilock 1) and gives its generated key. Otherwise
	 * it updates the record only while its sys_optilock is still the one given, moving
	 * sys_optilock on by one, and gives the key; when the record has been changed or removed
	 * in the meantime it throws OptiLockException.
	 */
	public int commitWithOptilock(Connection c, String optilock) throws OptiLockException, TechException {
		List<String> c2 = new ArrayList<>(cols);
		List<String> e2 = new ArrayList<>();
		for (int i = 0; i < c2.size(); i++) {
			e2.add("?");
		}
		List<Object> v2 = new ArrayList<>(vals);
		if (keyVal == 0) {
			if (sysFields) {
				c2.add("sys_dt_creazione");
				e2.add("NOW()");
				c2.add("sys_user_creazione");
				e2.add("?");
				v2.add(sysUser);
			}
			c2.add("sys_optilock");
			e2.add("1");
			String sql = "INSERT INTO " + table + " (" + String.join(", ", c2) + ") VALUES (" + String.join(", ", e2) + ")";
			try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
				parametri(ps, v2);
				ps.executeUpdate();
				try (ResultSet rs = ps.getGeneratedKeys()) {
					return rs.next() ? rs.getInt(1) : 0;
				}
			} catch (SQLException e) {
				throw new TechException("SQL error: " + e.getMessage() + " in: " + sql, e);
			}
		}
		StringBuilder set = new StringBuilder();
		for (int i = 0; i < c2.size(); i++) {
			set.append(c2.get(i)).append(" = ?, ");
		}
		if (sysFields) {
			set.append("sys_dt_modifica = NOW(), sys_user_modifica = ?, ");
			v2.add(sysUser);
		}
		set.append("sys_optilock = sys_optilock + 1");
		v2.add(keyVal);
		v2.add(U.cint(optilock));
		String sql = "UPDATE " + table + " SET " + set + " WHERE " + keyCol + " = ? AND sys_optilock = ?";
		int n;
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			parametri(ps, v2);
			n = ps.executeUpdate();
		} catch (SQLException e) {
			throw new TechException("SQL error: " + e.getMessage() + " in: " + sql, e);
		}
		if (n == 0) {
			throw new OptiLockException(table + " " + keyCol + "=" + keyVal, "changed or removed by someone else");
		}
		return keyVal;
	}

	private static void parametri(PreparedStatement ps, List<Object> v) throws SQLException {
		for (int i = 0; i < v.size(); i++) {
			ps.setObject(i + 1, v.get(i));
		}
	}
}
