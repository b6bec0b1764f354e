package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance-level cache of the agents' aliases (agenti_noti.aliases: other codes under which the
 * PBX writes the same agent, separated by blanks, commas or '|'). Loaded on first use, until
 * reset.
 */
public class AliasCache {
	final static Logger logger = LoggerFactory.getLogger(AliasCache.class);

	private static AliasCache INSTANCE = new AliasCache();
	protected AliasCache() {}
	public static AliasCache getInstance() {
		return INSTANCE;
	}

	/** alias (lower case) -> agent code */
	private Map<String, String> aliases = null;
	private long lookups = 0;

	public synchronized void reset() {
		aliases = null;
		lookups = 0;
		logger.warn("Cache cleaned for agent aliases");
	}

	/** The agent code the alias stands for, or the code itself when it is no alias. */
	public synchronized String resolve(Connection conn, String agent) throws TechException {
		if (aliases == null) {
			aliases = load(conn);
		}
		lookups++;
		String a = aliases.get(agent.toLowerCase());
		return (a == null) ? agent : a;
	}

	private static Map<String, String> load(Connection conn) throws TechException {
		Map<String, String> m = new HashMap<String, String>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT nome_agente, aliases FROM agenti_noti WHERE aliases <> ?")) {
			ps.setString(1, "");
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					for (String al : rs.getString(2).split("[\\s,|]+")) {
						if (!al.isEmpty()) m.put(al.toLowerCase(), rs.getString(1));
					}
				}
			}
		} catch (SQLException e) {
			throw new TechException("Loading agent aliases: " + e.getMessage(), e);
		}
		return m;
	}

	public synchronized String stats() {
		if (aliases == null) return "0 (not loaded)";
		return aliases.size() + " - lookups: " + lookups;
	}
}
