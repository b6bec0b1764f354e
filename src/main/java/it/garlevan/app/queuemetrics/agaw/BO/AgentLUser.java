package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.common.containers.LUser;

/**
 * Un utente che e' anche un agente: oltre ai dati di arch_users porta il supervisore e la
 * location che agenti_noti gli assegna (0 se non ne ha).
 */
public class AgentLUser extends LUser {

	private static final long serialVersionUID = 1L;

	private int qmSupervisor = 0;
	private int qmLocation = 0;

	public int getQMSupervisor() {
		return qmSupervisor;
	}

	public void setQMSupervisor(int qmSupervisor) {
		this.qmSupervisor = qmSupervisor;
	}

	public int getQMLocation() {
		return qmLocation;
	}

	public void setQMLocation(int qmLocation) {
		this.qmLocation = qmLocation;
	}

	@Override
	public String toString() {
		return "AgentLUser " + getLogin() + " #" + getUserId() + " sup:" + qmSupervisor + " loc:" + qmLocation;
	}
}
