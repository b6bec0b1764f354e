package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Le pause di una sessione di un agente, nell'ordine in cui sono avvenute.
 */
public class Pauses implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<AgentPause> pauses = new ArrayList<AgentPause>();

	public void add(AgentPause p) {
		pauses.add(p);
	}

	public List<AgentPause> getPauseList() {
		return pauses;
	}

	@Override
	public String toString() {
		return pauses.toString();
	}
}
