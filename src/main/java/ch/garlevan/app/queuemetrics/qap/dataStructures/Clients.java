package ch.garlevan.app.queuemetrics.qap.dataStructures;

import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * External references (column external_ref) of clients and cases: a code made of letters,
 * digits, '_', '-' and '.', unique within its table; a generated one is the table's prefix and a
 * number, e.g. K12.
 */
public class Clients {

	private static final Pattern XREF = Pattern.compile("^[A-Za-z0-9_.\\-]*$");

	/** An xref may be empty (one is generated) or made of the allowed characters. */
	public static boolean isXrefNameValid(String xref) {
		return xref != null && XREF.matcher(xref).matches();
	}

	/** The prefix followed by the first number above every number used after that prefix. */
	public static String getNextUnusedCode(Connection conn, String table, String prefix) throws TechException {
		String sql = "SELECT external_ref FROM " + table + " WHERE external_ref LIKE ?";
		long max = 0;
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, prefix + "%");
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String n = rs.getString(1).substring(prefix.length());
					if (n.matches("[0-9]{1,15}")) {
						max = Math.max(max, Long.parseLong(n));
					}
				}
			}
		} catch (SQLException e) {
			throw new TechException("Clients: " + e.getMessage(), e);
		}
		return prefix + (max + 1);
	}

	public static boolean xrefExists(Connection conn, String table, String xref) throws TechException {
		return currentXrefId(conn, table, xref) > 0;
	}

	/** The id of the row holding the xref, or 0 when none does. */
	public static int currentXrefId(Connection conn, String table, String xref) throws TechException {
		String sql = "SELECT id FROM " + table + " WHERE external_ref = ? ORDER BY id LIMIT 1";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, xref);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new TechException("Clients: " + e.getMessage(), e);
		}
	}
}
