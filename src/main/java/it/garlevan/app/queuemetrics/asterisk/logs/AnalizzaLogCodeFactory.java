package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.tpf.common.containers.LContext;

/**
 * Riconosce la tecnologia di memorizzazione del queue_log dalla stringa
 * CODA_file: "sql:<partizione>" per il database, "cluster:<membri>" per un
 * cluster, qualsiasi altra cosa e' il percorso di un file piatto.
 */
public class AnalizzaLogCodeFactory {

	/** Flat queue_log file on disk */
	public static final int TECH_FILE = 1;
	/** queue_log table in the SQL database */
	public static final int TECH_SQL = 2;
	/** Cluster of servers */
	public static final int TECH_CLUSTER = 3;

	private static final String PREFIX_SQL = "sql:";
	private static final String PREFIX_CLUSTER = "cluster:";

	/**
	 * Technology of a queue_log source such as "sql:P001", "cluster:srv1|srv2"
	 * or "/var/log/asterisk/queue_log". The prefix is matched ignoring case.
	 * @param codaFile the source, as in CODA_file
	 * @return TECH_SQL, TECH_CLUSTER or TECH_FILE
	 */
	public static int getLogTechnology(String codaFile) {
		String s = (codaFile == null) ? "" : codaFile.toLowerCase();
		if (s.startsWith(PREFIX_SQL)) {
			return TECH_SQL;
		}
		if (s.startsWith(PREFIX_CLUSTER)) {
			return TECH_CLUSTER;
		}
		return TECH_FILE;
	}

	/**
	 * Technology of the queue_log source chosen in the session (CODA_file).
	 */
	public static int getLogTechnology(LContext ctx) {
		return getLogTechnology(ctx.getS("CODA_file"));
	}

	/**
	 * True when the agent page can follow its calls from this queue_log source: the database or
	 * a cluster, not a flat file.
	 */
	public static boolean isValidForAgentPage(String queueLogUri) {
		return getLogTechnology(queueLogUri) != TECH_FILE;
	}
}
