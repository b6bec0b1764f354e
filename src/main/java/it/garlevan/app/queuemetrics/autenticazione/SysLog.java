/*
 * Writes audit events to the database with the identity of the acting user. init captures the user
 * id, login and remote address, and every later log call reuses them in an INSERT whose time comes
 * from the database's NOW(). The named helpers only fix the event code and which arguments fill
 * arg1 to arg3. They all go through log, so they share its truncation and its logging of failures.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The audit log: one row in arch_syslog per event, with the user, the remote address, an event
 * code, three arguments and a free text.
 */
public class SysLog {

	private static final Logger logger = LoggerFactory.getLogger(SysLog.class);

	/**
	 * Codes written to event_code by the helper methods below.
	 */
	public static final int EV_REPORT_CREATED = 4101;
	public static final int EV_REPORT_SAVED = 4102;
	public static final int EV_CFGPROPS_SET = 4111;
	public static final int EV_CFGPROPS_VIEWED = 4112;
	public static final int EV_AGAW_RESTARTED = 4121;
	public static final int EV_AGAW_KEY_XMLRPC = 4122;
	public static final int EV_AGAW_KEY_CHANGED = 4123;

	/**
	 * Values used when no logged-on user is given; userId "0" parses to 0 for the user_id column.
	 */
	private String userId = "0";
	private String login = "";
	private String ipAddress = "";

	public SysLog() {
	}

	/** Request and context may be null (no remote address then). */
	public static SysLog build(LUser u, HttpServletRequest req, ServletContext ctx) throws TechException {
		SysLog s = new SysLog();
		s.init(u, req, ctx);
		return s;
	}

	public void init(LUser u, HttpServletRequest req, ServletContext ctx) throws TechException {
		// Fields are only overwritten here. Without a logged-on user or a request, they keep their
		// previous or default values.
		if (u != null && u.userLoggedOn()) {
			userId = u.getUserId();
			login = u.getLogin();
		}
		if (req != null) ipAddress = req.getRemoteAddr();
	}

	/** Writes one event; a failure is logged, never thrown. */
	public void log(Connection conn, int code, String arg1, String arg2, String arg3, String info) {
		String sql = "INSERT INTO arch_syslog (tst_entry, user_id, login, ip_address, event_code, arg1, arg2, arg3, info) "
				+ "VALUES (NOW(), ?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// A userId that is not a number makes parseInt throw NumberFormatException. The
			// RuntimeException branch catches it, so the event is dropped and only logged.
			ps.setInt(1, Integer.parseInt(userId));
			ps.setString(2, login);
			ps.setString(3, ipAddress);
			ps.setInt(4, code);
			ps.setString(5, cut(arg1));
			ps.setString(6, cut(arg2));
			ps.setString(7, cut(arg3));
			ps.setString(8, info == null ? "" : info);
			ps.executeUpdate();
		} catch (SQLException | RuntimeException e) {
			logger.error("Cannot write syslog event " + code, e);
		}
	}

	/**
	 * Cuts arguments longer than 250 characters to their first 250 and turns null into "". info
	 * does not go through this.
	 */
	private static String cut(String s) {
		if (s == null) return "";
		return (s.length() > 250) ? s.substring(0, 250) : s;
	}

	public void logPlatform(Connection conn, int code, String arg1, String arg2, String arg3, String info) {
		log(conn, code, arg1, arg2, arg3, info);
	}

	public void logReportCreated(Connection conn, String reportId, String title) {
		log(conn, EV_REPORT_CREATED, reportId, title, "", "");
	}

	public void logReportSaved(Connection conn, String reportId, String title) {
		log(conn, EV_REPORT_SAVED, reportId, title, "", "");
	}

	public void logCfgPropsSet(Connection conn, String key, String value) {
		log(conn, EV_CFGPROPS_SET, key, value, "", "");
	}

	public void logCfgPropsViewed(Connection conn) {
		log(conn, EV_CFGPROPS_VIEWED, "", "", "", "");
	}

	public void agawRestarted(Connection conn, LUser u, ServletContext ctx) {
		log(conn, EV_AGAW_RESTARTED, "", "", "", "");
	}

	public void agawKeyXmlRpc(Connection conn, LUser u, ServletContext ctx, String key) {
		log(conn, EV_AGAW_KEY_XMLRPC, key, "", "", "");
	}

	public void agawKeyChanged(Connection conn, LUser u, ServletContext ctx, String key) {
		log(conn, EV_AGAW_KEY_CHANGED, key, "", "", "");
	}
}
