package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A step through the IVR: a digit chosen in a menu, or the goal the IVR reached; duration is
 * the seconds spent there.
 */
public class IvrEvent extends CallEvent {

	public enum Type { IVR_CHOICE, IVR_GOAL }

	private final Type type;
	private final String digit;
	private final int duration;

	public IvrEvent(int timestamp, Type type, String digit, int duration) {
		super(timestamp);
		this.type = type;
		this.digit = digit;
		this.duration = duration;
	}

	public Type getType() {
		return type;
	}

	public String getDigit() {
		return digit;
	}

	public int getDuration() {
		return duration;
	}
}
