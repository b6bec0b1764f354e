/*
 * Immutable record that a call requests a skill at a level. The constructor is private, so it is
 * made only through build, whose skillId becomes skillRequested.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A skill the call requests, with its level.
 */
public class SkillEvent extends CallEvent {

	private final String skillRequested;
	private final int skillValue;

	private SkillEvent(int timestamp, String skillRequested, int skillValue) {
		super(timestamp);
		this.skillRequested = skillRequested;
		this.skillValue = skillValue;
	}

	public static SkillEvent build(int ts, String skillId, int value) {
		return new SkillEvent(ts, skillId, value);
	}

	public String getSkillRequested() {
		return skillRequested;
	}

	public int getSkillValue() {
		return skillValue;
	}
}
