package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads tasks (table qm_tasks) and counts those still open.
 */
public class TaskFactory {

	/**
	 * The task with this id, when the user may work on it: it is assigned to the user (by user id
	 * or by the user's login as agent), or the user holds the TASKS key.
	 */
	public static BasicTask loadTask(Connection conn, LDecoder dec, LUser user, int taskId) throws TechException {
		String sql = "SELECT task_id, task_type, task_status, assigned_to, agent, message, notes, sys_optilock "
				+ "FROM qm_tasks WHERE task_id = ?";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, taskId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new TechException("Task #" + taskId + " not found");
				}
				BasicTask t = new BasicTask();
				t.taskId = rs.getInt(1);
				t.taskType = rs.getString(2);
				t.taskStatus = rs.getInt(3);
				t.assignedTo = rs.getInt(4);
				t.agent = rs.getString(5);
				t.message = nn(rs.getString(6));
				t.notes = nn(rs.getString(7));
				t.optilock = rs.getString(8);
				boolean mine = t.assignedTo == U.cint(user.getUserId()) || t.agent.equalsIgnoreCase(user.getLogin());
				if (!mine && !user.hasKey("TASKS")) {
					throw new TechException("Task #" + taskId + " is not for user #" + user.getUserId());
				}
				return t;
			}
		} catch (SQLException e) {
			throw new TechException("Cannot load task #" + taskId + ": " + e.getMessage(), e);
		}
	}

	/** How many tasks assigned to the user are still open (neither done nor rejected). */
	public static int getNumberOfTasksToBeCompleted(Connection conn, int userId) throws TechException {
		String sql = "SELECT COUNT(*) FROM qm_tasks WHERE assigned_to = ? AND task_status NOT IN (?, ?)";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, userId);
			ps.setInt(2, BasicTask.STATUS_DONE);
			ps.setInt(3, BasicTask.STATUS_REJECTED);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new TechException("Cannot count tasks: " + e.getMessage(), e);
		}
	}

	private static String nn(String s) {
		return (s == null) ? "" : s;
	}
}
