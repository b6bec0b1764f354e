package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scrive una riga in agaw_logs per ogni messaggio: sottosistema ('ldr' il runner, 'cli' il
 * client degli agenti, 'adm' l'amministrazione), livello (I, W, E) e utente (0 se non c'e').
 * Un errore di scrittura va solo nel log dell'applicazione.
 */
public class AgawLog {

	private static final Logger logger = LoggerFactory.getLogger(AgawLog.class);

	Connection conn = null;
	String subsys = "";
	int userId = 0;

	public AgawLog(Connection conn, String subsys) {
		this(conn, subsys, null);
	}

	/**
	 * The user may be null (e.g. a client whose logon failed).
	 */
	public AgawLog(Connection conn, String subsys, LUser user) {
		this.conn = conn;
		this.subsys = subsys;
		if (user != null) {
			this.userId = U.cint(user.getUserId());
		}
	}

	public void info(String msg) {
		scrivi("I", msg);
	}

	public void warn(String msg) {
		scrivi("W", msg);
	}

	public void err(String msg) {
		scrivi("E", msg);
	}

	private void scrivi(String level, String msg) {
		logger.info("[{}] {} {}", subsys, level, msg);
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO agaw_logs (tst_entry, subsys, entry, level, user_id) VALUES (NOW(), ?, ?, ?, ?)")) {
			ps.setString(1, subsys);
			ps.setString(2, msg);
			ps.setString(3, level);
			ps.setInt(4, userId);
			ps.executeUpdate();
		} catch (SQLException e) {
			logger.error("Cannot write to agaw_logs: " + msg, e);
		}
	}
}
