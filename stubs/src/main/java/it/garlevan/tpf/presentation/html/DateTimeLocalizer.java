/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.DateTimeLocalizer,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LDecoder;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as text for the user's language (English without a decoder).
 */
public class DateTimeLocalizer {

	private final Locale locale;

	public DateTimeLocalizer(LDecoder dc) {
		this.locale = (dc == null) ? Locale.ENGLISH : dc.getLocale();
	}

	/** A duration in seconds as H:MM:SS, e.g. 3725 gives "1:02:05". */
	public String getHMSduration(int seconds) {
		String segno = (seconds < 0) ? "-" : "";
		int s = Math.abs(seconds);
		return String.format("%s%d:%02d:%02d", segno, s / 3600, (s / 60) % 60, s % 60);
	}

	/** Date and time in the short form of the locale. */
	public String getDateCompleteShort(Date d) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(d);
	}
}
