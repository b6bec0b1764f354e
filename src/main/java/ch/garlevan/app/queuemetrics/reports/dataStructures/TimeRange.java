/*
 * Describes a report time window in one of two forms: two absolute epoch-millisecond strings, or
 * two relative formulas based on "now". It turns either form into concrete Date bounds. The
 * factories, the period-code mapper and the database-date converter set type, from and to.
 * processFromDate and processToDate then dispatch on type, and send formula ends through
 * processFormula, which subtracts an offset and rounds to the start (from side) or end (to side)
 * of a period. The debug and human-readable methods only format the stored strings and never
 * evaluate formulas.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnore;

import it.garlevan.tpf.Rxp;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeRange implements Serializable {

	@JsonIgnore
	private static final Logger logger = LoggerFactory.getLogger(TimeRange.class);

	/**
	 * Every process and format method reads from and to according to this value. A null type makes
	 * processFromDate and processToDate throw NullPointerException at the equals call.
	 */
	private String type; // FORMULA or DATETIME
	private String from; // formula, or ms from epoch
	private String to;   // formula, or ms from epoch

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * For a DATETIME range, from is parsed as milliseconds, and a non-numeric value throws an
	 * uncaught NumberFormatException. Any other type yields the clock time at the call, not the
	 * supplied now.
	 */
	public Date processFromDate(LDecoder decoder, Date now) {
		if (type.equals(TimeRangeType.FORMULA.getTimeRangeType())) {
			return processFormula(decoder, now, from, true);
		}
		if (type.equals(TimeRangeType.DATETIME.getTimeRangeType())) {
			return new Date(Long.parseLong(from));
		}
		return new Date();
	}

	/**
	 * Mirrors processFromDate, except that the formula path passes false so that rounding goes to
	 * the end of the period.
	 */
	public Date processToDate(LDecoder decoder, Date now) {
		if (type.equals(TimeRangeType.FORMULA.getTimeRangeType())) {
			return processFormula(decoder, now, to, false);
		}
		if (type.equals(TimeRangeType.DATETIME.getTimeRangeType())) {
			return new Date(Long.parseLong(to));
		}
		return new Date();
	}

	public static TimeRange fromPeriodTimeRange(String period) {
		// Maps a period code (t0, t1, t2, d2, d7, d30, d90) to a formula range
		TimeRange tr;
		switch (Str.s(period).toLowerCase(Locale.ENGLISH)) {
			case "t0":
				tr = TimeRange.buildFormula("now/d", "now");
				break;
			// Both ends use the same formula. The from side rounds to the period start and the to
			// side rounds to its end, so the range covers one whole period rather than a single
			// instant.
			case "t1":
				tr = TimeRange.buildFormula("now-1d/d", "now-1d/d");
				break;
			case "t2":
				tr = TimeRange.buildFormula("now-2d/d", "now-2d/d");
				break;
			case "d2":
				// The d-codes round only the start back. The end stays at the live now, unrounded.
				tr = TimeRange.buildFormula("now-2d/d", "now");
				break;
			case "d7":
				tr = TimeRange.buildFormula("now-7d/d", "now");
				break;
			case "d30":
				tr = TimeRange.buildFormula("now-30d/d", "now");
				break;
			case "d90":
				tr = TimeRange.buildFormula("now-90d/d", "now");
				break;
			default:
				// Unknown codes are logged and fall back to today instead of failing.
				logger.error("Unknown time range: '" + period + "' - making it like 'd0'");
				tr = TimeRange.buildFormula("now/d", "now");
				break;
		}
		return tr;
	}

	public static TimeRange fromQmStartEndDates(String startDate, String endDate) {
		String from = convertQmDate(startDate);
		String to = convertQmDate(endDate);
		return TimeRange.buildDateTime(from, to);
	}

	/**
	 * Parses the text with the DATA_MYSQL format into seconds, then multiplies by 1000 because
	 * DATETIME ranges store milliseconds. For example, 1700000000 becomes "1700000000000".
	 */
	private static String convertQmDate(String qm) {
		long unixTs = U.toUnixTimestamp(TimeFormat.DATA_MYSQL, qm);
		unixTs = unixTs * 1000L;
		return Long.toString(unixTs);
	}

	/**
	 * Evaluates a formula of the form now[-<amount><unit>][/<unit>]. It subtracts first, then
	 * rounds to the start or end of a period depending on isFromDate, and all of this is done in
	 * the system default time zone. For example, "now-7d/d" splits into the offset part "now-7d"
	 * and the rounding unit "d". The offset part yields amount 7 and unit token d, and the
	 * rounding unit is then applied to the shifted time.
	 */
	public Date processFormula(LDecoder dc, Date now, String formula, boolean isFromDate) {
		// Formula form: now[-<amount><unit>][/<unit>]

		if (formula.trim().isEmpty()) {
			return now;
		}
		// The locale matters only for week rounding through WeekFields. A null decoder falls back
		// to English.
		Locale dateLanguage = dc == null ? Locale.ENGLISH : dc.getLocale();
		try {
			LocalDateTime nowLDT = LocalDateTime.ofInstant(now.toInstant(), ZoneId.systemDefault());
			// Splits into at most two pieces. Without a slash, the rounding period stays empty and
			// no rounding happens.
			List<String> parts = Str.splitMax(formula, "/", 2);
			String roundingPeriod = parts.size() == 2 ? parts.get(1) : "";
			String refDate = parts.get(0);

			String baseDateToken = "";
			int amount = 0;
			String period = "";

			// Captures a lazily matched base, a run of digits and exactly one trailing non-digit
			// unit character. For example, "now-10d" gives now, 10 and d. "now-1.5d" does not
			// match, so the whole token becomes the base and then fails the now check.
			Rxp subtraction = Rxp.build(Pattern.compile("^(.+?)\\-(\\d+?)(\\D)$"));
			if (subtraction.matches(refDate)) {
				baseDateToken = subtraction.getGroup(1);
				amount = subtraction.getGroupI(2);
				period = subtraction.getGroup(3);
			} else {
				baseDateToken = refDate;
			}

			// A base such as "today" throws here; the catch below turns that into returning now.
			if (!baseDateToken.equalsIgnoreCase("now")) {
				throw new IllegalArgumentException("In formula: '" + formula + "' the from item must be 'now' but is '" + baseDateToken + "'");
			}

			if (period.length() > 0) {
				// here we have tokens like now - 1 day, 3 months, etc
				nowLDT = applySubtractionParticle(nowLDT, period, amount);
			}
			if (roundingPeriod.length() > 0) {
				if (isFromDate) {
					nowLDT = applyBeginningOfPeriodParticle(nowLDT, dateLanguage, roundingPeriod);
				} else {
					nowLDT = applyEndOfPeriodParticle(nowLDT, dateLanguage, roundingPeriod);
				}
			}
			return Date.from(nowLDT.atZone(ZoneId.systemDefault()).toInstant());
		} catch (Throwable e) {
			logger.error("Cannot parse formula: '" + formula + "' - ignoring", e);
			return now;
		}
	}

	/**
	 * An unknown unit throws IllegalArgumentException, which processFormula catches.
	 */
	private LocalDateTime applySubtractionParticle(LocalDateTime time, String periodTU, int amount) {
		TimeUnit unit = TimeUnit.get(periodTU);
		if (unit == null) {
			throw new IllegalArgumentException("Unknown Time Unit: '" + periodTU + "'");
		}
		switch (unit) {
			case SECONDS:
				return time.minusSeconds(amount);
			case MINUTES:
				return time.minusMinutes(amount);
			case HOURS:
				return time.minusHours(amount);
			case DAYS:
				return time.minusDays(amount);
			case WEEKS:
				return time.minusWeeks(amount);
			case MONTHS:
				return time.minusMonths(amount);
			case YEARS:
				return time.minusYears(amount);
			default:
				// Other units are logged and the time is left unchanged.
				logger.error("Ignoring " + amount + " of unknown Time Unit: '" + periodTU + "' ");
				return time;
		}
	}

	/**
	 * There is no null check here. An unknown rounding unit makes the switch throw
	 * NullPointerException, which processFormula catches and answers with the original now.
	 */
	private LocalDateTime applyBeginningOfPeriodParticle(LocalDateTime time, Locale dateLanguage, String periodTU) {
		TimeUnit unit = TimeUnit.get(periodTU);
		switch (unit) {
			case SECONDS:
				return time.withNano(0);
			case MINUTES:
				return time.withSecond(0).withNano(0);
			case HOURS:
				return time.withMinute(0).withSecond(0).withNano(0);
			case DAYS:
				return time.withHour(0).withMinute(0).withSecond(0).withNano(0);
			case WEEKS:
				// Sets the day-of-week value to 1 under the locale's own week definition, so the
				// first day of the week depends on the decoder's locale.
				return time.with(WeekFields.of(dateLanguage).dayOfWeek(), 1).withHour(0).withMinute(0).withSecond(0).withNano(0);
			case MONTHS:
				return time.with(TemporalAdjusters.firstDayOfMonth()).withHour(0).withMinute(0).withSecond(0).withNano(0);
			case YEARS:
				return time.with(TemporalAdjusters.firstDayOfYear()).withHour(0).withMinute(0).withSecond(0).withNano(0);
			default:
				return time;
		}
	}

	/**
	 * Seconds are set to 59 but nanoseconds keep their value from now, and SECONDS rounding leaves
	 * the time as it is. For example, 10:42:17.5 rounded by hours becomes 10:59:59.5.
	 */
	private LocalDateTime applyEndOfPeriodParticle(LocalDateTime time, Locale dateLanguage, String periodTU) {
		TimeUnit unit = TimeUnit.get(periodTU);
		switch (unit) {
			case SECONDS:
				return time;
			case MINUTES:
				return time.withSecond(59);
			case HOURS:
				return time.withMinute(59).withSecond(59);
			case DAYS:
				return time.withHour(23).withMinute(59).withSecond(59);
			case WEEKS:
				return time.with(WeekFields.of(dateLanguage).dayOfWeek(), 7).withHour(23).withMinute(59).withSecond(59);
			case MONTHS:
				return time.with(TemporalAdjusters.lastDayOfMonth()).withHour(23).withMinute(59).withSecond(59);
			case YEARS:
				return time.with(TemporalAdjusters.lastDayOfYear()).withHour(23).withMinute(59).withSecond(59);
			default:
				return time;
		}
	}


	/* Factory methods */
	public static TimeRange buildDateTime(String from, String to) {
		TimeRange r = new TimeRange();
		r.setType(TimeRangeType.DATETIME.toString());
		r.setFrom(from);
		r.setTo(to);
		return r;
	}

	public static TimeRange buildFormula(String from, String to) {
		TimeRange r = new TimeRange();
		r.setType(TimeRangeType.FORMULA.toString());
		r.setFrom(from);
		r.setTo(to);
		return r;
	}

	/* Helper methods */
	@Override
	public String toString() {
		return "TimeRange{" +
				"type='" + type + '\'' +
				", from='" + from + '\'' +
				", to='" + to + '\'' +
				'}';
	}

	/**
	 * Compares type case-insensitively against the literal "DATETIME". That type shows both ends
	 * in DATA_MYSQL format; any other type prints the raw strings after an F: prefix.
	 */
	public String asDebugValue() {
		if (type.equalsIgnoreCase("DATETIME")) {
			return Str.str("D:", millisToAbsDate(from), ">", millisToAbsDate(to));
		} else {
			return Str.str("F:", from, ">", to);
		}
	}

	public String millisToAbsDate(String sMillis) {
		long millis = U.clng(sMillis);
		Date dt = new Date(millis);
		return U.gtData(TimeFormat.DATA_MYSQL, dt);
	}

	/**
	 * Formulas are shown as written, without evaluation. Any type other than FORMULA is read as
	 * milliseconds and formatted through the decoder's localizer.
	 */
	public String inHumanReadableFormat(LDecoder dc) {
		if (type.equalsIgnoreCase("FORMULA")) {
			return from + " → " + to;
		} else {
			DateTimeLocalizer df = new DateTimeLocalizer(dc);
			return df.getDateCompleteShort(new Date(U.clng(from))) + " → " + df.getDateCompleteShort(new Date(U.clng(to)));
		}
	}

}
