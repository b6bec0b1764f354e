/* Stand-in for the TPF framework class it.garlevan.tpf.SQL,
   written from its callers in this project. */
package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Runs SQL text and quotes values into it. Query results come back as tables of strings;
 * an SQL NULL is a missing cell (it reads as "").
 */
public class SQL {

	private SQL() {
	}

	public static Connection openConnection(String driverClass, String jdbcUrl) throws TechException {
		try {
			Class.forName(driverClass);
			return DriverManager.getConnection(jdbcUrl);
		} catch (ClassNotFoundException | SQLException e) {
			throw new TechException("Cannot connect to " + jdbcUrl + ": " + e, e);
		}
	}

	public static void closeConnection(Connection c) throws TechException {
		try {
			c.close();
		} catch (SQLException e) {
			throw new TechException("Cannot close connection: " + e, e);
		}
	}

	/** Runs a query; each column becomes a cell, by position. */
	public static LTable selectLt(Connection c, String sql) throws TechException {
		LTable t = new LTable();
		leggi(c, sql, t);
		return t;
	}

	/** Runs a query; the cells can also be read by column name (label). */
	public static LTitledTable selectLtt(Connection c, String sql) throws TechException {
		LTitledTable t = new LTitledTable();
		List<String> nomi = leggi(c, sql, t);
		t.setColumnNames(nomi);
		return t;
	}

	private static List<String> leggi(Connection c, String sql, LTable t) throws TechException {
		List<String> nomi = new ArrayList<>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			int nc = md.getColumnCount();
			for (int j = 1; j <= nc; j++) {
				nomi.add(md.getColumnLabel(j));
			}
			int r = 0;
			while (rs.next()) {
				for (int j = 1; j <= nc; j++) {
					String v = rs.getString(j);
					// DATETIME as MySQL writes it, without the driver's ".0"
					if (v != null && md.getColumnType(j) == Types.TIMESTAMP && v.endsWith(".0")) {
						v = v.substring(0, v.length() - 2);
					}
					t.putObject(r, j - 1, v);
				}
				r++;
			}
		} catch (SQLException e) {
			throw new TechException("SQL error: " + e.getMessage() + " in: " + sql, e);
		}
		return nomi;
	}

	/** The first column of the first row, as text; "" when there is no row or it is NULL. */
	public static String selectScalare(Connection c, String sql) throws TechException {
		return selectLt(c, sql).getS(0, 0);
	}

	/** The first column of the first row, as an int; 0 when there is none. */
	public static int selectInt(Connection c, String sql) throws TechException {
		return U.cint(selectScalare(c, sql));
	}

	/** Runs an update statement; gives the number of rows changed. */
	public static int execSql(Connection c, String sql) throws TechException {
		try (Statement st = c.createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			throw new TechException("SQL error: " + e.getMessage() + " in: " + sql, e);
		}
	}

	/**
	 * Decodes a column of a table through a query: the distinct non-empty values of column
	 * colIn replace #VALS# in the query (as a list of quoted values); the query gives rows
	 * (key, decoded value); each row whose colIn has a key found gets the decoded value in
	 * colOut, other rows are left as they are. The pattern is not used (callers pass "").
	 */
	public static void massDecode(Connection c, LTable t, int colIn, int colOut, String pattern, String sql)
			throws TechException {
		LinkedHashSet<String> vals = new LinkedHashSet<>();
		for (int i = 0; i < t.numRows(); i++) {
			String v = t.getS(i, colIn);
			if (!v.isEmpty()) {
				vals.add(v);
			}
		}
		if (vals.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String v : vals) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(qq(v));
		}
		LTable dec = selectLt(c, U.subst(sql, "#VALS#", sb.toString()));
		HashMap<String, String> m = new HashMap<>();
		for (int i = 0; i < dec.numRows(); i++) {
			m.put(dec.getS(i, 0), dec.getS(i, 1));
		}
		for (int i = 0; i < t.numRows(); i++) {
			String d = m.get(t.getS(i, colIn));
			if (d != null) {
				t.putS(i, colOut, d);
			}
		}
	}

	/** Escapes a value to go between single quotes (the quotes are not added). */
	public static String quoteString(String v) {
		return v.replace("\\", "\\\\").replace("'", "''");
	}

	/** A quoted SQL string literal. */
	public static String qq(String v) {
		return "'" + quoteString(v) + "'";
	}

	/** An SQL number literal. */
	public static String qq(int v) {
		return Integer.toString(v);
	}

	/** A quoted column or table name. */
	public static String qfld(String fieldName) {
		return "`" + fieldName.replace("`", "``") + "`";
	}

	/** "field IN ('a', 'b', ...)"; with no values, a condition that is never true. */
	public static String clauseIn(String field, Collection<String> values) {
		if (values.isEmpty()) {
			return field + " IN (NULL)";
		}
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(qq(v));
		}
		return field + " IN (" + sb + ")";
	}

	/**
	 * A condition matching the user's text against the columns: each word of the text must be
	 * found (LIKE, anywhere) in at least one of the columns.
	 */
	public static String smartLikeFields(String[] columns, String userText) {
		StringBuilder sb = new StringBuilder();
		for (String w : userText.trim().split("\\s+")) {
			if (w.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(");
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) {
					sb.append(" OR ");
				}
				sb.append(columns[i]).append(" LIKE '%").append(quoteString(w)).append("%'");
			}
			sb.append(")");
		}
		return (sb.length() == 0) ? "1=1" : "(" + sb + ")";
	}
}
