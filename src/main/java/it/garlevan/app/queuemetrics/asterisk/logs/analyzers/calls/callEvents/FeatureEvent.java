/*
 * Immutable record of a feature code turned on for a call at a timestamp. The constructor is
 * private, so build is the only way to make one. DeletedFeatureEvent can point back to one.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A feature code switched on for the call, with its description.
 */
public class FeatureEvent extends CallEvent {

	private final String code;
	private final String evDescription;

	private FeatureEvent(int timestamp, String code, String evDescription) {
		super(timestamp);
		this.code = code;
		this.evDescription = evDescription;
	}

	public static FeatureEvent build(int ts, String code, String description) {
		return new FeatureEvent(ts, code, description);
	}

	public String getCode() {
		return code;
	}

	public String getEvDescription() {
		return evDescription;
	}
}
