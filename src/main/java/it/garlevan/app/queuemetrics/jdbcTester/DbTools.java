package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Plain JDBC helpers for the DB updaters: one connection, the DB version kept in table
 * dbversion, and checks on tables, columns and indexes of the current database.
 */
public class DbTools {

	public static final String JDBC_DRIVER = "org.mariadb.jdbc.Driver";

	Connection conn = null;

	public DbTools() {
	}

	/**
	 * Opens the connection; a connection already open is closed first, so it can be called
	 * again on the same instance.
	 */
	public void connect(String jdbcUri) throws TechException {
		close();
		try {
			Class.forName(JDBC_DRIVER);
			conn = DriverManager.getConnection(jdbcUri);
		} catch (Exception e) {
			throw new TechException("Cannot connect to the database: " + e.toString());
		}
	}

	public void close() {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				// nothing to do: the connection is dropped anyway
			}
			conn = null;
		}
	}

	public Connection getConnection() {
		return conn;
	}

	/**
	 * The version stored in dbversion; 0 for an empty database (no dbversion table or no row).
	 */
	public int getDBVersion() throws TechException {
		if (!tableExists("dbversion")) return 0;
		String v = selectScalare("SELECT version_id FROM dbversion LIMIT 1");
		if (v == null || v.length() == 0) return 0;
		return Integer.parseInt(v.trim());
	}

	public void setDBVersion(int v) throws TechException {
		execSQL("UPDATE dbversion SET version_id = ?", v);
	}

	/**
	 * Runs one statement; values, if any, are bound in order to its '?' placeholders.
	 */
	public void execSQL(String sql, Object... params) throws TechException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			ps.execute();
		} catch (SQLException e) {
			throw new TechException(e.toString() + " - SQL: " + sql);
		}
	}

	/**
	 * The first column of the first row, or null when there is no row.
	 */
	public String selectScalare(String sql, Object... params) throws TechException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) return rs.getString(1);
				return null;
			}
		} catch (SQLException e) {
			throw new TechException(e.toString() + " - SQL: " + sql);
		}
	}

	public boolean tableExists(String table) throws TechException {
		return count("SELECT COUNT(*) FROM information_schema.TABLES "
			+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", table) > 0;
	}

	public boolean columnExists(String table, String column) throws TechException {
		return count("SELECT COUNT(*) FROM information_schema.COLUMNS "
			+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", table, column) > 0;
	}

	public boolean indexExists(String table, String index) throws TechException {
		return count("SELECT COUNT(*) FROM information_schema.STATISTICS "
			+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND INDEX_NAME = ?", table, index) > 0;
	}

	private int count(String sql, Object... params) throws TechException {
		String s = selectScalare(sql, params);
		return (s == null) ? 0 : Integer.parseInt(s.trim());
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}
}
