package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * Marks, at the time it was switched off, a feature code that was on before.
 */
public class DeletedFeatureEvent extends CallEvent {

	private final FeatureEvent previous;

	private DeletedFeatureEvent(int timestamp, FeatureEvent previous) {
		super(timestamp);
		this.previous = previous;
	}

	public static DeletedFeatureEvent build(int ts, FeatureEvent previous) {
		return new DeletedFeatureEvent(ts, previous);
	}
}
