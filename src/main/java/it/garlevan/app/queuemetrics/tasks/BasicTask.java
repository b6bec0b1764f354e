package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A task given to an agent (table qm_tasks), as TaskFactory loads it. Its status goes from new
 * (0) to in progress, done, read or rejected; a task done or rejected is closed (tst_done).
 */
public class BasicTask {

	public static final int STATUS_NEW = 0;
	public static final int STATUS_IN_PROGRESS = 1;
	public static final int STATUS_DONE = 2;
	public static final int STATUS_READ = 3;
	public static final int STATUS_REJECTED = 4;

	int taskId = 0;
	String taskType = "";
	int taskStatus = STATUS_NEW;
	int assignedTo = 0;
	String agent = "";
	String message = "";
	String notes = "";
	String optilock = "";

	BasicTask() {
	}

	public void setTaskStatus(int status) {
		this.taskStatus = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Tells who gave the task of its new status: a note on the task (qm_item_notes, item type
	 * "task") naming the user and the status, which the task's notes list shows.
	 */
	public void notifyTaskStatus(Connection conn, LContext ctx, LUser user) throws TechException {
		String sql = "INSERT INTO qm_item_notes (item_type, item_id, note_text, sys_dt_creazione, sys_user_creazione, sys_optilock) "
				+ "VALUES ('task', ?, ?, NOW(), ?, 1)";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, taskId);
			ps.setString(2, "Status " + taskStatus + " (" + statusName(taskStatus) + ") set by " + user.getLogin());
			ps.setInt(3, U.cint(user.getUserId()));
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new TechException("Cannot notify task #" + taskId + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes status, message and notes, while the task is as it was loaded (optimistic lock).
	 * Done and rejected tasks get their closing time.
	 */
	public void saveTask(Connection conn, LUser user) throws TechException, OptiLockException {
		boolean closed = taskStatus == STATUS_DONE || taskStatus == STATUS_REJECTED;
		String sql = "UPDATE qm_tasks SET task_status = ?, message = ?, notes = ?, "
				+ "tst_done = " + (closed ? "COALESCE(tst_done, NOW())" : "NULL") + ", "
				+ "sys_dt_modifica = NOW(), sys_user_modifica = ?, sys_optilock = sys_optilock + 1 "
				+ "WHERE task_id = ? AND sys_optilock = ?";
		int n;
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, taskStatus);
			ps.setString(2, message);
			ps.setString(3, notes);
			ps.setInt(4, U.cint(user.getUserId()));
			ps.setInt(5, taskId);
			ps.setInt(6, U.cint(optilock));
			n = ps.executeUpdate();
		} catch (SQLException e) {
			throw new TechException("Cannot save task #" + taskId + ": " + e.getMessage(), e);
		}
		if (n == 0) {
			throw new OptiLockException("qm_tasks task_id=" + taskId, "changed or removed by someone else");
		}
		optilock = Integer.toString(U.cint(optilock) + 1);
	}

	static String statusName(int status) {
		switch (status) {
			case STATUS_NEW:
				return "new";
			case STATUS_IN_PROGRESS:
				return "in progress";
			case STATUS_DONE:
				return "done";
			case STATUS_READ:
				return "read";
			case STATUS_REJECTED:
				return "rejected";
			default:
				return "?";
		}
	}
}
