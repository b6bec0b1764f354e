package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance-level cache of the queue_log rows, one block per partition. A block keeps the rows
 * from a start time on; each fetch reads from the database only the rows added since the last
 * one (unique_row_count above the highest seen), unless the asked period starts before the
 * block, which is then read again from the new start; a later start drops the older rows.
 */
public class QlogSingletonHandler {
	final static Logger logger = LoggerFactory.getLogger(QlogSingletonHandler.class);

	private static QlogSingletonHandler INSTANCE = new QlogSingletonHandler();
	protected QlogSingletonHandler() {}
	public static QlogSingletonHandler getInstance() {
		return INSTANCE;
	}

	/** One row of queue_log. */
	public static class QlogRow {
		public final int timeId;
		public final String callId;
		public final String queue;
		public final String agent;
		public final String verb;
		public final String[] data;
		public final long rowId;

		QlogRow(ResultSet rs) throws SQLException {
			timeId = rs.getInt("time_id");
			callId = rs.getString("call_id");
			queue = rs.getString("queue");
			agent = rs.getString("agent");
			verb = rs.getString("verb");
			data = new String[] { rs.getString("data1"), rs.getString("data2"), rs.getString("data3"),
					rs.getString("data4"), rs.getString("data5") };
			rowId = rs.getLong("unique_row_count");
		}

		/** data1 .. data5 by number; "" for any other. */
		public String data(int n) {
			return (n >= 1 && n <= 5 && data[n - 1] != null) ? data[n - 1] : "";
		}
	}

	private static class Block {
		int fromTst;
		long lastRowId = 0;
		final List<QlogRow> rows = new ArrayList<QlogRow>();
	}

	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private long nFetches = 0;
	private long nQueries = 0;
	private long nRowsRead = 0;

	public synchronized void reset() {
		blocks.clear();
		nFetches = 0;
		nQueries = 0;
		nRowsRead = 0;
		logger.warn("Cache cleaned for queue_log");
	}

	/**
	 * The rows of a partition with time_id between tstFrom and tstTo (both included), in the
	 * order they were written.
	 */
	public synchronized List<QlogRow> fetchData(Connection conn, String partition, int tstFrom, int tstTo) throws TechException {
		nFetches++;
		Block b = blocks.get(partition);
		if (b == null || tstFrom < b.fromTst) {
			b = new Block();
			b.fromTst = tstFrom;
			blocks.put(partition, b);
		}
		String sql = "SELECT time_id, call_id, queue, agent, verb, data1, data2, data3, data4, data5, unique_row_count "
				+ "FROM queue_log WHERE `partition` = ? AND time_id >= ? AND unique_row_count > ? "
				+ "ORDER BY time_id, unique_row_count";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, partition);
			ps.setInt(2, b.fromTst);
			ps.setLong(3, b.lastRowId);
			nQueries++;
			List<QlogRow> added = new ArrayList<QlogRow>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					QlogRow r = new QlogRow(rs);
					added.add(r);
					if (r.rowId > b.lastRowId) b.lastRowId = r.rowId;
				}
			}
			nRowsRead += added.size();
			b.rows.addAll(added);
			// a later start (the next day) drops the rows before it
			if (tstFrom > b.fromTst) {
				b.rows.removeIf(r -> r.timeId < tstFrom);
				b.fromTst = tstFrom;
			}
			// rows written late with an earlier time must still come in time order
			if (!added.isEmpty()) b.rows.sort((x, y) -> (x.timeId != y.timeId) ? Integer.compare(x.timeId, y.timeId) : Long.compare(x.rowId, y.rowId));
		} catch (SQLException e) {
			throw new TechException("Reading queue_log: " + e.getMessage(), e);
		}
		List<QlogRow> out = new ArrayList<QlogRow>();
		for (QlogRow r : b.rows) {
			if (r.timeId >= tstFrom && r.timeId <= tstTo) out.add(r);
		}
		return out;
	}

	/** How many rows are kept, over all partitions. */
	public synchronized int getCachedRows() {
		int n = 0;
		for (Block b : blocks.values()) n += b.rows.size();
		return n;
	}

	public synchronized String getStats() {
		StringBuilder sb = new StringBuilder();
		sb.append("Partitions cached: ").append(blocks.size()).append("\n");
		sb.append("Rows cached: ").append(getCachedRows()).append("\n");
		for (Map.Entry<String, Block> e : blocks.entrySet()) {
			sb.append(" - ").append(e.getKey()).append(": ").append(e.getValue().rows.size())
					.append(" rows from ").append(e.getValue().fromTst).append("\n");
		}
		sb.append("Fetches: ").append(nFetches).append(" - DB queries: ").append(nQueries)
				.append(" - rows read: ").append(nRowsRead).append("\n");
		return sb.toString();
	}
}
