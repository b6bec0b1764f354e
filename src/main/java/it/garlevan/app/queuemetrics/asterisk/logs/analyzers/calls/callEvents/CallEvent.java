package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

import java.io.Serializable;

/**
 * Something that happened to a call at a given time (epoch seconds). InfoRecord keeps them in
 * order of arrival and tells them apart by their exact class.
 */
public abstract class CallEvent implements Serializable {

	private final int timestamp;

	protected CallEvent(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getTimestamp() {
		return timestamp;
	}
}
