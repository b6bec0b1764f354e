package it.garlevan.app.queuemetrics.asterisk;

import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Selects agents for the agent filters of reports.
 */
public class AgentFilter {

	public AgentFilter() {
	}

	/** The codes (lower case) of the known agents of a location, by code. */
	public ArrayList<String> getAgentsByLocationSql(Connection conn, int locationId) throws TechException {
		ArrayList<String> out = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT LCASE(nome_agente) FROM agenti_noti WHERE location = ? ORDER BY nome_agente")) {
			ps.setInt(1, locationId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					out.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new TechException("Cannot read the agents of location " + locationId + ": " + e.getMessage(), e);
		}
		return out;
	}
}
