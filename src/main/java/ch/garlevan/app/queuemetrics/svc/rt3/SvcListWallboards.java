/*
 * Reads every row of rt3_wallboards in a single query and filters the rows in Java against the
 * user, turning each kept row into a small WBEntry; seckey and the creator column are read only
 * for that check and are not returned.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The RT3 wallboards a user may open: those whose security key the user holds, that are public
 * or were made by the user; by title.
 */
public class SvcListWallboards {

	public static class WBEntry implements Serializable {
		public int id = 0;
		public String title = "";
		public String description = "";
		public boolean isPublic = false;
	}

	public static List<WBEntry> loadPossibleWallboards(LUser user, Connection conn) throws TechException {
		List<WBEntry> out = new ArrayList<>();
		String sql = "SELECT wallboard_id, title, description, seckey, is_public, sys_user_creazione "
				+ "FROM rt3_wallboards ORDER BY title, wallboard_id";
		try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				boolean isPublic = rs.getInt(5) == 1;
				boolean mine = rs.getString(6).equals(user.getUserId());
				// Both tests must pass: a public wallboard whose seckey the user lacks is skipped,
				// and so is a private one made by another user.
				if ((isPublic || mine) && user.hasKey(rs.getString(4))) {
					WBEntry e = new WBEntry();
					e.id = rs.getInt(1);
					e.title = rs.getString(2);
					e.description = rs.getString(3);
					e.isPublic = isPublic;
					out.add(e);
				}
			}
		} catch (SQLException e) {
			// A failing query returns no partial list; the SQL error and its message are wrapped
			// in a TechException.
			throw new TechException("Cannot list wallboards: " + e.getMessage(), e);
		}
		return out;
	}
}
