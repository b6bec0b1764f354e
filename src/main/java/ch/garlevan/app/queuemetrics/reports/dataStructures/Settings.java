/*
 * Holds one report's settings as a serializable bean: time slot, SLA intervals and delays,
 * short-call limits, data source, agent list, area-code extraction and two flags. Callers can read
 * and write each value through its public field or through the matching getter and setter.
 * buildWithDefaults is the usual starting point: it fills most fields from the given configuration
 * through Props helpers and sets the rest to constants. toString dumps every field for logging.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Settings implements Serializable {

	public int hourlySlot;
	public int slaInterval;
	public int slaInitialInterval;
	public int slaMaxInitialDelay;
	public int slaMaxMonitoredDelay;
	public int shortcallWaitLimit;
	public int shortcallTalkLimit;
	public int shortcallAttemptWaitLimit;
	public String dataSource;
	/**
	 * Starts as the shared immutable empty list from Collections.emptyList, and buildWithDefaults
	 * leaves it that way. A caller that needs agents must assign a new list through setSsarAgents,
	 * because adding to this one throws UnsupportedOperationException.
	 */
	public List<SSARAgent> ssarAgents = Collections.emptyList();
	/**
	 * Kept as an int flag: buildWithDefaults writes 1 when the configured boolean is true and 0
	 * otherwise.
	 */
	public int multiStint;
	public int areaCodeDigitNumber;
	public int areaCodeStartingPosition;
	/**
	 * An int rather than a boolean; buildWithDefaults always starts it at 0.
	 */
	public int supervised;
	public boolean autoSaveEnabled;

	public int getHourlySlot() {
		return hourlySlot;
	}

	public void setHourlySlot(int hourlySlot) {
		this.hourlySlot = hourlySlot;
	}

	public int getSlaInterval() {
		return slaInterval;
	}

	public void setSlaInterval(int slaInterval) {
		this.slaInterval = slaInterval;
	}

	public int getSlaInitialInterval() {
		return slaInitialInterval;
	}

	public void setSlaInitialInterval(int slaInitialInterval) {
		this.slaInitialInterval = slaInitialInterval;
	}

	public int getSlaMaxInitialDelay() {
		return slaMaxInitialDelay;
	}

	public void setSlaMaxInitialDelay(int slaMaxInitialDelay) {
		this.slaMaxInitialDelay = slaMaxInitialDelay;
	}

	public int getSlaMaxMonitoredDelay() {
		return slaMaxMonitoredDelay;
	}

	public void setSlaMaxMonitoredDelay(int slaMaxMonitoredDelay) {
		this.slaMaxMonitoredDelay = slaMaxMonitoredDelay;
	}

	public int getShortcallWaitLimit() {
		return shortcallWaitLimit;
	}

	public void setShortcallWaitLimit(int shortcallWaitLimit) {
		this.shortcallWaitLimit = shortcallWaitLimit;
	}

	public int getShortcallTalkLimit() {
		return shortcallTalkLimit;
	}

	public void setShortcallTalkLimit(int shortcallTalkLimit) {
		this.shortcallTalkLimit = shortcallTalkLimit;
	}

	public int getShortcallAttemptWaitLimit() {
		return shortcallAttemptWaitLimit;
	}

	public void setShortcallAttemptWaitLimit(int shortcallAttemptWaitLimit) {
		this.shortcallAttemptWaitLimit = shortcallAttemptWaitLimit;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public List<SSARAgent> getSsarAgents() {
		return ssarAgents;
	}

	public void setSsarAgents(List<SSARAgent> ssarAgents) {
		this.ssarAgents = ssarAgents;
	}

	public int getMultiStint() {
		return multiStint;
	}

	public void setMultiStint(int multiStint) {
		this.multiStint = multiStint;
	}

	public int getAreaCodeDigitNumber() {
		return areaCodeDigitNumber;
	}

	public void setAreaCodeDigitNumber(int areaCodeDigitNumber) {
		this.areaCodeDigitNumber = areaCodeDigitNumber;
	}

	public int getAreaCodeStartingPosition() {
		return areaCodeStartingPosition;
	}

	public void setAreaCodeStartingPosition(int areaCodeStartingPosition) {
		this.areaCodeStartingPosition = areaCodeStartingPosition;
	}

	public int getSupervised() {
		return supervised;
	}

	public void setSupervised(int supervised) {
		this.supervised = supervised;
	}

	public boolean isAutoSaveEnabled() {
		return autoSaveEnabled;
	}

	public void setAutoSaveEnabled(boolean autoSaveEnabled) {
		this.autoSaveEnabled = autoSaveEnabled;
	}

	/**
	 * Builds a new instance without touching any existing one. Ten values come from the
	 * configuration, and supervised, autoSaveEnabled and areaCodeStartingPosition get fixed
	 * constants whatever the configuration says. ssarAgents is not set, so it keeps its empty
	 * default. The order of the setter calls does not matter, since each writes a separate field.
	 */
	public static Settings buildWithDefaults(LProperties configuration) {
		Settings settings = new Settings();
		settings.setHourlySlot(Props.defaultHourlySlot(configuration));
		settings.setSlaInitialInterval(Props.slaInitialInterval(configuration));
		settings.setSlaInterval(Props.slaInterval(configuration));
		settings.setSlaMaxInitialDelay(Props.slaMaxInitialDelay(configuration));
		settings.setSlaMaxMonitoredDelay(Props.slaMaxMonitoredDelay(configuration));
		settings.setShortcallWaitLimit(Props.defaultShortcallsWait(configuration));
		settings.setShortcallTalkLimit(Props.defaultShortcallsTalk(configuration));
		settings.setShortcallAttemptWaitLimit(Props.defaultShortcallsAttempts(configuration));
		settings.setDataSource(Props.defaultQueueLogFile(configuration));
		settings.setSupervised(0);
		settings.setAutoSaveEnabled(false);
		// Converts the configured boolean into the 0/1 int that the multiStint field stores.
		settings.setMultiStint(Props.defaultJoinMultiStintCalls(configuration) ? 1 : 0);
		settings.setAreaCodeDigitNumber(Props.defaultAreacodeDigits(configuration));
		// The starting position is always 1 in the defaults; only the digit count comes from
		// configuration.
		settings.setAreaCodeStartingPosition(1);
		return settings;
	}

	/* Helper methods */
	@Override
	public String toString() {
		// Lists every field, including the whole ssarAgents list. Only dataSource is wrapped in
		// single quotes, so a null data source prints as 'null'.
		return "Settings{" +
				"hourlySlot=" + hourlySlot +
				", slaInterval=" + slaInterval +
				", slaInitialInterval=" + slaInitialInterval +
				", slaMaxInitialDelay=" + slaMaxInitialDelay +
				", slaMaxMonitoredDelay=" + slaMaxMonitoredDelay +
				", shortcallWaitLimit=" + shortcallWaitLimit +
				", shortcallTalkLimit=" + shortcallTalkLimit +
				", shortcallAttemptWaitLimit=" + shortcallAttemptWaitLimit +
				", dataSource='" + dataSource + '\'' +
				", ssarAgents=" + ssarAgents +
				", multiStint=" + multiStint +
				", areaCodeDigitNumber=" + areaCodeDigitNumber +
				", areaCodeStartingPosition=" + areaCodeStartingPosition +
				", supervised=" + supervised +
				", autoSaveEnabled=" + autoSaveEnabled +
				'}';
	}

}
