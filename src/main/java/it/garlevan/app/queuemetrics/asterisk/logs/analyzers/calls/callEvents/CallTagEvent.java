package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A tag set on the call; the last one is the call's tag.
 */
public class CallTagEvent extends CallEvent {

	private final String code;

	public CallTagEvent(int timestamp, String code) {
		super(timestamp);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
