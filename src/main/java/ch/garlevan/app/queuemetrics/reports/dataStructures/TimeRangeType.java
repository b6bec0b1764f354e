package ch.garlevan.app.queuemetrics.reports.dataStructures;

/**
 * How the two ends of a TimeRange are written: FORMULA (e.g. now-7d/d) or DATETIME (epoch ms).
 */
public enum TimeRangeType {
	FORMULA,
	DATETIME;

	/** The text stored in TimeRange.type: the constant's name. */
	public String getTimeRangeType() {
		return name();
	}
}
