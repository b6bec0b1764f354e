package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * Marks, at the time it was replaced or cleared, a call variable that was set before.
 */
public class DeletedVarSetEvent extends CallEvent {

	private final VarSetEvent previous;

	private DeletedVarSetEvent(int timestamp, VarSetEvent previous) {
		super(timestamp);
		this.previous = previous;
	}

	public static DeletedVarSetEvent build(int ts, VarSetEvent previous) {
		return new DeletedVarSetEvent(ts, previous);
	}
}
