/* Stand-in for the TPF framework class it.garlevan.tpf.TimeFormat,
   written from its callers in this project. */
package it.garlevan.tpf;

/**
 * Date/time text formats (SimpleDateFormat patterns).
 */
public enum TimeFormat {

	/** MySQL DATETIME text. */
	DATA_MYSQL("yyyy-MM-dd HH:mm:ss");

	private final String pattern;

	TimeFormat(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
