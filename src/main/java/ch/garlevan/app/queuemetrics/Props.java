package ch.garlevan.app.queuemetrics;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to the settings of configuration.properties, with their defaults.
 */
public class Props {

	/** SSO drivers offered on the login page, e.g. "google,microsoft"; empty for none. */
	public static final String SSO_DRIVER = "sso.driver";

	/**
	 * The SSO drivers to offer, in configuration order. Names are separated by
	 * commas, pipes or blanks; the default is none.
	 */
	public static List<String> ssoDriver(LProperties props) {
		List<String> drivers = new ArrayList<String>();
		for (String s : props.getS(SSO_DRIVER, "").split("[,|\\s]+")) {
			if (s.length() > 0) {
				drivers.add(s);
			}
		}
		return drivers;
	}

	// Report settings, queue_log source, hotdesking and CRM (JSON services, wallboard, agent page)

	/** Length in minutes of the hourly slots of reports. */
	public static int defaultHourlySlot(LProperties props) {
		return intProp(props, "default.hourly_slot", 60);
	}

	/** First SLA interval, in seconds. */
	public static int slaInitialInterval(LProperties props) {
		return intProp(props, "default.sla_initial_interval", 20);
	}

	/** Step of the SLA intervals after the first, in seconds. */
	public static int slaInterval(LProperties props) {
		return intProp(props, "default.sla_interval", 300);
	}

	public static int slaMaxInitialDelay(LProperties props) {
		return intProp(props, "default.sla_max_initial_delay", 1200);
	}

	public static int slaMaxMonitoredDelay(LProperties props) {
		return intProp(props, "default.sla_max_monitored_delay", 1200);
	}

	/** Calls waiting less than this many seconds are short calls. */
	public static int defaultShortcallsWait(LProperties props) {
		return intProp(props, "default.shortcalls_wait", 0);
	}

	/** Calls talking less than this many seconds are short calls. */
	public static int defaultShortcallsTalk(LProperties props) {
		return intProp(props, "default.shortcalls_talk", 0);
	}

	public static int defaultShortcallsAttempts(LProperties props) {
		return intProp(props, "default.shortcalls_attempts", 0);
	}

	/** The queue_log source, e.g. "sql:P001" (see AnalizzaLogCodeFactory). */
	public static String defaultQueueLogFile(LProperties props) {
		return props.getS("default.queue_log_file", "sql:P001");
	}

	/** Whether several stints of one call are joined into one call in reports. */
	public static boolean defaultJoinMultiStintCalls(LProperties props) {
		return props.getB("default.join_multistint_calls", false);
	}

	/** How many digits of the caller id make its area code. */
	public static int defaultAreacodeDigits(LProperties props) {
		return intProp(props, "default.areacode_digits", 3);
	}

	/** The hotdesking window in seconds; 0 when hotdesking is off. */
	public static int hotdeskingWindow(LProperties props) {
		return intProp(props, "default.hotdesking", 0);
	}

	public static boolean isHotdesking(LProperties props) {
		return hotdeskingWindow(props) > 0;
	}

	/** The CRM application the agent page links to; "" for none. */
	public static String defaultCrmApp(LProperties props) {
		return props.getS("default.crmapp", "");
	}

	private static int intProp(LProperties props, String key, int def) {
		String v = props.getS(key, "").trim();
		return v.isEmpty() ? def : U.cint(v);
	}
}
