package it.garlevan.app.queuemetrics;

/**
 * The identifier of a call across all the PBX servers: the PBX's uniqueid, followed by
 * "@server" when the call comes from a named server.
 */
public class QMUId {

	public static final String SEPARATOR = "@";

	private final String server;
	private final String uniqueId;

	public QMUId(String server, String uniqueId) {
		this.server = (server == null) ? "" : server.trim();
		this.uniqueId = (uniqueId == null) ? "" : uniqueId.trim();
	}

	public String getQMUId() {
		return server.isEmpty() ? uniqueId : uniqueId + SEPARATOR + server;
	}

	public String getServer() {
		return server;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	/** Splits an id made by getQMUId back into its server and uniqueid. */
	public static QMUId parse(String qmuid) {
		int n = qmuid.lastIndexOf(SEPARATOR);
		if (n < 0) return new QMUId("", qmuid);
		return new QMUId(qmuid.substring(n + 1), qmuid.substring(0, n));
	}
}
