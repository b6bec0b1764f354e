package it.garlevan.app.queuemetrics;

import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Funzioni di uso comune dell'applicazione.
 */
public class FA {

	private static final Logger logger = LoggerFactory.getLogger(FA.class);

	/**
	 * The installation's own bundle of texts, used instead of the standard one when set
	 * (files &lt;name&gt;.properties, &lt;name&gt;_ll.properties, &lt;name&gt;_ll_CC.properties in
	 * /WEB-INF/LIntl, read as for the standard bundle).
	 */
	public static final String PROP_CUSTOM_BUNDLE = "default.customBundle";

	/**
	 * The global configuration.properties, from the cache; each caller gets its own copy.
	 */
	public static LProperties props(ServletContext ctx) throws TechException {
		return PropsCache.getInstance().load(ctx);
	}

	/**
	 * Applies the texts customised for this installation to a decoder that has the standard
	 * bundle loaded: when default.customBundle names a bundle, it is loaded for the same locale.
	 * When it cannot be loaded, the standard texts stay.
	 * @return the decoder to keep in the session
	 */
	public static LDecoder loadQmBundleWithCustomizations(LDecoder dec, LProperties props) {
		String custom = props.getS(PROP_CUSTOM_BUNDLE, "").trim();
		if (custom.length() > 0) {
			try {
				dec.loadBundleForLocale(custom);
			} catch (TechException e) {
				logger.warn("Custom bundle '{}' not loaded for {}, standard texts kept: {}", custom, dec.getLocale(), e.getMessage());
			}
		}
		return dec;
	}

	/**
	 * Decodes a menu label that may be a translation key or a plain text: a key gives its text,
	 * any other text is returned as it is.
	 */
	public static String dec(LDecoder dec, String labelOrKey) {
		if (labelOrKey == null) {
			return "";
		}
		return dec.k(labelOrKey);
	}

	/**
	 * The log-on of this installation, for setting passwords: the levels are pwd.minAllowedLevel
	 * and pwd.defaultLevel (1 when not set).
	 */
	public static LogOn buildLogOn(Connection conn, LProperties props) {
		return new LogOn(conn, U.cint(props.getS("pwd.minAllowedLevel", "1")), U.cint(props.getS("pwd.defaultLevel", "1")));
	}

	/** An object as JSON (its public fields). */
	public static String toJson(Object o) throws TechException {
		try {
			return GarlevanJsonSerializer.toJson(o);
		} catch (JsonRenderException e) {
			throw new TechException("JSON: " + e.getMessage(), e);
		}
	}

	/** Replaces each ${varName} in the template with the value: "Agent/${num}" gives "Agent/101". */
	public static String replaceKnownVar(String template, String varName, String value) {
		return template.replace("${" + varName + "}", value);
	}

	/** Columns of the agents table DATI_agenti, as the realtime analysis loads it. */
	public static final int AG_CODE = 0;
	public static final int AG_DESCR = 1;
	public static final int AG_TERMINAL = 2;
	public static final int AG_VNC = 3;
	public static final int AG_XMPP = 4;

	/** True when some row of the table has the value in that column. */
	public static boolean valueExistsInColumn(LTable t, int col, String value) {
		return valueExistsInColumnAtRow(t, col, value) != -1;
	}

	/** The first row with the value in that column (ignoring case), or -1. */
	public static int valueExistsInColumnAtRow(LTable t, int col, String value) {
		if (t == null || value == null || value.isEmpty()) return -1;
		for (int i = 0; i < t.numRows(); i++) {
			if (t.getS(i, col).equalsIgnoreCase(value)) return i;
		}
		return -1;
	}

	/** The row of a queue by its code (column 1 of a queue table, ignoring case), or -1. */
	public static int getQueueRow(String queueCode, LTable queueInfo) {
		return valueExistsInColumnAtRow(queueInfo, 1, queueCode);
	}

	/**
	 * Looks key up in keyCol and gives valueCol of that row; "" when absent. With ignoreCase
	 * false the key must match exactly.
	 */
	public static String decodificaDaLTable(String key, LTable t, int keyCol, int valueCol, boolean ignoreCase) {
		if (t == null || key == null) return "";
		for (int i = 0; i < t.numRows(); i++) {
			String k = t.getS(i, keyCol);
			if (ignoreCase ? k.equalsIgnoreCase(key) : k.equals(key)) return t.getS(i, valueCol);
		}
		return "";
	}

	/** The IM (XMPP) address of an agent from the agents table; "" when none. */
	public static String decodificaIndirizzoIM(String agent, LTable agents) {
		return agentField(agent, agents, AG_XMPP);
	}

	/** The VNC URL of an agent's desktop from the agents table; "" when none. */
	public static String decodificaVncUrl(String agent, LTable agents) {
		return agentField(agent, agents, AG_VNC);
	}

	/** The terminal the agent is on now, from the agents table; "" when none. */
	public static String decodificaTerminaleCorr(String agent, LTable agents) {
		return agentField(agent, agents, AG_TERMINAL);
	}

	private static String agentField(String agent, LTable agents, int col) {
		int r = valueExistsInColumnAtRow(agents, AG_CODE, agent);
		return (r == -1) ? "" : agents.getS(r, col);
	}

	/**
	 * The caller as a plain number: the part inside &lt;...&gt; when there is one, keeping only
	 * digits (and a leading '+'). "\"John\" &lt;+39 555-123&gt;" gives "+39555123".
	 */
	public static String bonificaCallerPerQA(String caller) {
		if (caller == null) return "";
		String s = caller;
		int a = s.indexOf('<');
		int b = s.indexOf('>', a + 1);
		if (a > -1 && b > a) s = s.substring(a + 1, b);
		StringBuilder sb = new StringBuilder();
		for (char c : s.trim().toCharArray()) {
			if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) sb.append(c);
		}
		return sb.toString();
	}

	/* ***** AGAW ***** */

	/**
	 * Reads a date-time combo of a page (the fields &lt;key&gt;_data as yyyy-MM-dd and
	 * &lt;key&gt;_ora as HH:mm or HH:mm:ss) into key as "yyyy-MM-dd HH:mm:ss". With no date in
	 * the form, key is left as it is.
	 */
	public static void getJQueryComboDataOra(String key, LContext ctx) {
		String data = ctx.getS(key + "_data").trim();
		if (data.length() == 0) {
			return;
		}
		String ora = ctx.getS(key + "_ora").trim();
		if (ora.length() == 0) {
			ora = "00:00:00";
		} else if (ora.length() == 5) {
			ora = ora + ":00";
		}
		ctx.putS(key, data + " " + ora);
	}

	/**
	 * The date moved by amount units of the Calendar field (e.g. Calendar.HOUR_OF_DAY).
	 */
	public static Date dateAdd(Date d, int calendarField, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(calendarField, amount);
		return c.getTime();
	}

	/**
	 * The address of this instance as the browser reached it, e.g. "http://host:8080/qm", to
	 * which a verb's ".do" is appended.
	 */
	public static String getQmPrefix(HttpServletRequest req, String verb) {
		return Web.getWebappUrl(req, false);
	}

	/**
	 * A MySQL "yyyy-MM-dd HH:mm:ss" as seconds since the epoch (local time); 0 if unreadable.
	 */
	public static int getTstsDataMysql(String mysqlDateTime) {
		Date d = U.stringToDate(mysqlDateTime, "yyyy-MM-dd HH:mm:ss");
		return (d == null) ? 0 : (int) (d.getTime() / 1000);
	}

	// Wallboard and agent page

	/** True when the session's queue_log source is a cluster of servers. */
	public static boolean isClusterMode(LContext ctx) {
		return AnalizzaLogCodeFactory.getLogTechnology(ctx) == AnalizzaLogCodeFactory.TECH_CLUSTER;
	}

	/**
	 * The address the browser reaches the application at, ending with '/': the property
	 * default.public_base_url when set, else the address of this request.
	 */
	public static String getPublicQmBaseUrl(HttpServletRequest req, LProperties props) {
		String u = props.getS("default.public_base_url", "").trim();
		if (u.isEmpty()) {
			return Web.getWebappUrl(req, true);
		}
		return u.endsWith("/") ? u : u + "/";
	}

	/** An object read from JSON. */
	public static <T> T fromJson(String json, Class<T> cls) throws TechException {
		return GarlevanJsonSerializer.fromJson(json, cls);
	}

	/** False for the languages written right to left (Arabic, Hebrew, Persian, Urdu). */
	public static boolean isLtrLanguage(LDecoder dec) {
		String l = dec.getLocale().getLanguage();
		return !(l.equals("ar") || l.equals("he") || l.equals("iw") || l.equals("fa") || l.equals("ur"));
	}

	/**
	 * The codes (lower case) of the agents of an agent group, from an agents table laid out as
	 * DATI_agenti (0 agent code, 8 agent group id).
	 */
	public static List<String> getAgentsByAgentGroupId(LTable agents, int groupId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < agents.numRows(); i++) {
			if (agents.getI(i, 8) == groupId) {
				out.add(agents.getS(i, AG_CODE).toLowerCase());
			}
		}
		return out;
	}

	/**
	 * An agent as shown in report tables: a user icon and the agent's name from an agents table
	 * laid out as DATI_agenti (the code when the name is empty). A code the table does not know is
	 * given back as it is, as cells such as a total row carry their own HTML.
	 */
	public static String decodificaAgenteWithIcon(String agentCode, LTable agents) {
		int r = valueExistsInColumnAtRow(agents, AG_CODE, agentCode);
		if (r == -1) {
			return agentCode;
		}
		String name = agents.getS(r, AG_DESCR);
		return "<span uk-icon=\"icon: user; ratio: 0.8\"></span> " + Str.safeHtml(name.isEmpty() ? agentCode : name);
	}
}
