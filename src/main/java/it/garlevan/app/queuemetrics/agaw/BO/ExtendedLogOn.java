package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Il logon degli agenti: come quello dell'applicazione, ma l'utente e' un AgentLUser, con il
 * supervisore e la location dell'agente il cui codice (agenti_noti.nome_agente) e' il login.
 */
public class ExtendedLogOn extends LogOn {

	public ExtendedLogOn(Connection conn, int minAllowedLevel, int defaultLevel) {
		super(conn, minAllowedLevel, defaultLevel);
	}

	@Override
	protected LUser newUser() {
		return new AgentLUser();
	}

	@Override
	protected void fillUser(LUser lu, ResultSet rs) throws SQLException {
		AgentLUser au = (AgentLUser) lu;
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT supervised_by, location FROM agenti_noti WHERE nome_agente = ? LIMIT 1")) {
			ps.setString(1, lu.getLogin());
			try (ResultSet ra = ps.executeQuery()) {
				if (ra.next()) {
					au.setQMSupervisor(ra.getInt(1));
					au.setQMLocation(ra.getInt(2));
				}
			}
		}
	}
}
