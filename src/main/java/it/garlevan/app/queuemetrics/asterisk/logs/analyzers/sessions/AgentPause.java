package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions;

import java.io.Serializable;

/**
 * Una pausa di un agente: inizio e fine (secondi dal 1970) e codice di pausa ("" se non ne ha).
 */
public class AgentPause implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int startTst;
	private final int endTst;
	private final String pauseCode;

	public AgentPause(int startTst, int endTst, String pauseCode) {
		this.startTst = startTst;
		this.endTst = endTst;
		this.pauseCode = (pauseCode == null) ? "" : pauseCode;
	}

	public int getStartTst() {
		return startTst;
	}

	public int getEndTst() {
		return endTst;
	}

	public String getPauseCode() {
		return pauseCode;
	}

	/** Seconds; 0 if the end is not after the start. */
	public int getDuration() {
		return Math.max(0, endTst - startTst);
	}

	@Override
	public String toString() {
		return "P[" + startTst + "-" + endTst + " " + pauseCode + "]";
	}
}
