/*
 * Stand-in for the TPF framework's log-on, written from its callers in this project: the login
 * form's verb (qm_logon), FA.buildLogOn (password updates) and ExtendedLogOn (the agents' client).
 */
package it.garlevan.tpf.transaction.user;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Checks a login and password against arch_users and fills an LUser with the user's id, names,
 * class and keys (the class's keys plus the user's own). Passwords are stored by level
 * (arch_users.pwd_level): level 1 in clear, level 2 and up as a SHA-256 hex digest. New
 * passwords are written at the default level; a stored password below the minimum allowed level
 * is refused.
 */
public class LogOn implements TpfProcessorInterface {

	protected Connection conn;
	protected int minAllowedLevel = 1;
	protected int defaultLevel = 1;

	public LogOn() {
	}

	public LogOn(Connection conn, int minAllowedLevel, int defaultLevel) {
		this.conn = conn;
		this.minAllowedLevel = minAllowedLevel;
		this.defaultLevel = defaultLevel;
	}

	/**
	 * The login form: LOGON_login / LOGON_password from the session context. LOGON_language, when
	 * it is one of the form's languages (LANG_languages, e.g. it_IT), becomes the session's language.
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
			throws UserException, OptiLockException, TechException {
		LContext ctx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
		LProperties props = new LProperties();
		props.load(context);
		this.conn = conn;
		this.minAllowedLevel = U.cint(props.getS("pwd.minAllowedLevel", "1"));
		this.defaultLevel = U.cint(props.getS("pwd.defaultLevel", "1"));
		try {
			LUser lu = autenticaUser(ctx.getS("LOGON_login").trim(), ctx.getS("LOGON_password"));
			request.getSession().setAttribute("TPF_USER", lu);
			String lang = ctx.getS("LOGON_language");
			LDecoder dec = (LDecoder) request.getSession().getAttribute("TPF_DECODER");
			if (dec != null && ctx.getLt("LANG_languages").find(0, lang) >= 0) {
				dec.setLocale(lang.substring(0, 2), lang.substring(3));
				dec.loadBundleForLocale("queuemetrics");
				FA.loadQmBundleWithCustomizations(dec, props);
			}
		} catch (LogonException e) {
			throw new UserException(e.getMessage());
		} finally {
			ctx.putS("LOGON_password", "");
		}
	}

	public LUser autenticaUser(String login, String password) throws LogonException, TechException {
		return autenticaUser(login, password, true, true);
	}

	/**
	 * @param checkPassword false looks the enabled user up by login alone
	 * @param recordLogon true counts the logon in n_logon / ultimo_logon
	 */
	public LUser autenticaUser(String login, String password, boolean checkPassword, boolean recordLogon)
			throws LogonException, TechException {
		String sql = "SELECT U.user_id, U.login, U.password, U.pwd_level, U.real_name, U.email, U.masterkey, "
				+ "U.chiavi_utente, C.des_classe, C.chiavi "
				+ "FROM arch_users U LEFT JOIN arch_classes C ON U.classe = C.id_classe "
				+ "WHERE U.login = ? AND U.abilitato = '1'";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, login);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) throw new LogonException("Login failed: unknown or disabled user " + login);
				if (checkPassword) {
					int level = rs.getInt("pwd_level");
					if (level < minAllowedLevel) throw new LogonException("Login failed: the stored password's level is too low");
					if (!stored(password, level).equals(rs.getString("password"))) {
						throw new LogonException("Login failed: wrong password for " + login);
					}
				}
				LUser lu = newUser();
				lu.setUserId(rs.getString("user_id"));
				lu.setLogin(rs.getString("login"));
				lu.setRealName(nn(rs.getString("real_name")));
				lu.setEmail(nn(rs.getString("email")));
				lu.setDesClasse(nn(rs.getString("des_classe")));
				lu.setMasterkey("1".equals(rs.getString("masterkey")));
				TreeSet<String> keys = new TreeSet<>();
				for (String k : (nn(rs.getString("chiavi")) + " " + nn(rs.getString("chiavi_utente"))).split("\\s+")) {
					if (k.length() > 0) keys.add(k);
				}
				lu.setKeys(keys);
				fillUser(lu, rs);
				if (recordLogon) {
					try (PreparedStatement up = conn.prepareStatement(
							"UPDATE arch_users SET n_logon = n_logon + 1, ultimo_logon = NOW() WHERE user_id = ?")) {
						up.setString(1, lu.getUserId());
						up.executeUpdate();
					}
				}
				return lu;
			}
		} catch (SQLException e) {
			throw new TechException("LogOn: " + e, e);
		}
	}

	/** The user object to fill; subclasses give their own kind. */
	protected LUser newUser() {
		return new LUser();
	}

	/** Lets subclasses read more of the user's row. */
	protected void fillUser(LUser lu, ResultSet rs) throws SQLException {
	}

	private static String nn(String s) {
		return (s == null) ? "" : s;
	}

	/** The password as stored at a level. */
	static String stored(String password, int level) {
		if (level <= 1) return password;
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The SQL that stores a new password at the default level. */
	public UpdateInsertPasswordSql updateClause(String password) {
		return new UpdateInsertPasswordSql(stored(password, defaultLevel), defaultLevel);
	}

	public static class UpdateInsertPasswordSql {
		private final String value;
		private final int level;

		UpdateInsertPasswordSql(String value, int level) {
			this.value = value;
			this.level = level;
		}

		/** The "column = value, ..." part of an UPDATE arch_users SET. */
		public String updateValsSql() {
			String q = value.replace("\\", "\\\\").replace("'", "\\'");
			return "password = '" + q + "', pwd_level = " + level;
		}
	}
}
