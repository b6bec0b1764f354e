package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Legge da broadcast_msg i messaggi destinati a un agente, dal piu' recente.
 */
public class BroadcastMessages {

	Connection conn = null;

	public BroadcastMessages(Connection conn) {
		this.conn = conn;
	}

	/**
	 * A message reaches the agent when it names the agent's user (for_agentid), or when it is for
	 * everyone or restricted by queue, supervisor or location, and each restriction it sets
	 * matches the agent: one of his queues, his supervisor, his location.
	 *
	 * @return column 0 the time of the message (yyyy-MM-dd HH:mm:ss), column 1 its text
	 */
	public LTable fetchAgentData(List<String> queues, int supervisor, int location, int userId)
			throws TechException {
		StringBuilder inQueues = new StringBuilder();
		for (int i = 0; i < queues.size(); i++) {
			inQueues.append(i == 0 ? "?" : ", ?");
		}
		String sql = "SELECT DATE_FORMAT(tst_msg, '%Y-%m-%d %H:%i:%s'), testo_msg "
				+ "  FROM broadcast_msg "
				+ " WHERE ( for_agentid <> 0 AND for_agentid = ? ) "
				+ "    OR ( ( for_everyone = 1 OR by_queue <> '' OR by_id_supervisor <> 0 OR by_id_location <> 0 ) "
				+ "         AND ( by_queue = '' "
				+ (queues.isEmpty() ? "" : " OR by_queue IN (" + inQueues + ")") + " ) "
				+ "         AND ( by_id_supervisor = 0 OR by_id_supervisor = ? ) "
				+ "         AND ( by_id_location = 0 OR by_id_location = ? ) ) "
				+ " ORDER BY tst_msg DESC, id_msg DESC";
		LTable lt = new LTable();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			int p = 1;
			ps.setInt(p++, userId);
			for (String q : queues) {
				ps.setString(p++, q);
			}
			ps.setInt(p++, supervisor);
			ps.setInt(p++, location);
			try (ResultSet rs = ps.executeQuery()) {
				int r = 0;
				while (rs.next()) {
					lt.putS(r, 0, nn(rs.getString(1)));
					lt.putS(r, 1, nn(rs.getString(2)));
					r++;
				}
			}
		} catch (SQLException e) {
			throw new TechException("BroadcastMessages: " + e.getMessage(), e);
		}
		return lt;
	}

	private static String nn(String s) {
		return (s == null) ? "" : s;
	}
}
