package ch.garlevan.app.queuemetrics.reports.dataStructures;

/**
 * The units of a time-range formula, each with its one-letter code: s, m (minutes), h, d, w,
 * M (months), y.
 */
public enum TimeUnit {
	SECONDS("s"),
	MINUTES("m"),
	HOURS("h"),
	DAYS("d"),
	WEEKS("w"),
	MONTHS("M"),
	YEARS("y");

	private final String code;

	TimeUnit(String code) {
		this.code = code;
	}

	/** The unit of a code (case matters: m is minutes, M months); null for an unknown code. */
	public static TimeUnit get(String code) {
		for (TimeUnit t : values()) {
			if (t.code.equals(code)) {
				return t;
			}
		}
		return null;
	}
}
