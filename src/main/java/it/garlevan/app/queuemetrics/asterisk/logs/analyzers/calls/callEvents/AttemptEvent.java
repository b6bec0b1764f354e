package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A lost attempt: the call rang on an agent who did not take it; aa tells an attempt the system
 * made on its own (auto-answer) from one by the agent.
 */
public class AttemptEvent extends CallEvent {

	private final String agent;
	private final boolean aa;

	public AttemptEvent(int timestamp, String agent, boolean aa) {
		super(timestamp);
		this.agent = agent;
		this.aa = aa;
	}

	public String getAgent() {
		return agent;
	}

	public boolean isAA() {
		return aa;
	}
}
