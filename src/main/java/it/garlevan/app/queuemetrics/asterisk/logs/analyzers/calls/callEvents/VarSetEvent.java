/*
 * Immutable name and value of a call variable set at a timestamp, made only through build;
 * DeletedVarSetEvent can hold one as the value it displaces.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A call variable set to a value.
 */
public class VarSetEvent extends CallEvent {

	private final String name;
	private final String value;

	private VarSetEvent(int timestamp, String name, String value) {
		super(timestamp);
		this.name = name;
		this.value = value;
	}

	public static VarSetEvent build(int ts, String name, String value) {
		return new VarSetEvent(ts, name, value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
