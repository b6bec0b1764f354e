package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A period of music on hold; it is open while the call is still on hold.
 */
public class MohEvent extends CallEvent {

	private final int duration;
	private final boolean open;

	public MohEvent(int timestamp, int duration, boolean open) {
		super(timestamp);
		this.duration = duration;
		this.open = open;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isOpen() {
		return open;
	}
}
