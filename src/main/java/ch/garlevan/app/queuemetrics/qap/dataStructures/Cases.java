package ch.garlevan.app.queuemetrics.qap.dataStructures;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The cases (table qm_cases) as the client editor sees them.
 */
public class Cases {

	/**
	 * The cases of a client, at most maxRows, newest first: id, title, external_ref, status.
	 */
	public static LTable loadCasesForClient(Connection conn, int clientId, int maxRows) throws TechException {
		String sql = "SELECT id, title, external_ref, status FROM qm_cases WHERE client_id = ? ORDER BY id DESC LIMIT ?";
		LTable lt = new LTable();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, clientId);
			ps.setInt(2, maxRows);
			try (ResultSet rs = ps.executeQuery()) {
				int r = 0;
				while (rs.next()) {
					for (int c = 0; c < 4; c++) {
						String v = rs.getString(c + 1);
						lt.putS(r, c, (v == null) ? "" : v);
					}
					r++;
				}
			}
		} catch (SQLException e) {
			throw new TechException("Cases: " + e.getMessage(), e);
		}
		return lt;
	}

	/** True when at least one case belongs to the client. */
	public static boolean areThereCasesForClient(Connection conn, int clientId) throws TechException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM qm_cases WHERE client_id = ?")) {
			ps.setInt(1, clientId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new TechException("Cases: " + e.getMessage(), e);
		}
	}
}
