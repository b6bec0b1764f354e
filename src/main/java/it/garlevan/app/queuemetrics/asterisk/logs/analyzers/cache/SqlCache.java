/*
 * Memoizes the tables returned by SQL text for a time-to-live, in one shared instance. select
 * looks up the exact SQL string and reuses the stored table while it is younger than the TTL.
 * Otherwise it runs query and stores the fresh result with the current time. In both cases it
 * hands back the result of copy. The map and the hit and miss counters are only touched inside
 * synchronized methods, and reset empties them.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance-level cache of the results of fixed SQL queries (configuration tables), kept for 30
 * seconds. Each caller gets its own copy of the table, so changing it does not touch the cache.
 */
public class SqlCache {
	final static Logger logger = LoggerFactory.getLogger(SqlCache.class);

	/**
	 * Time-to-live used by the two static helpers, in milliseconds.
	 */
	public static final long TTL_30S_MS = 30000L;

	private static SqlCache INSTANCE = new SqlCache();
	protected SqlCache() {}
	public static SqlCache getInstance() {
		return INSTANCE;
	}

	/**
	 * A stored result with the System.currentTimeMillis value taken just before it was read;
	 * select replaces the whole entry rather than updating it.
	 */
	private static class Entry {
		final LTitledTable table;
		final long loadedAt;

		Entry(LTitledTable table, long loadedAt) {
			this.table = table;
			this.loadedAt = loadedAt;
		}
	}

	/**
	 * Keyed by the exact SQL text, so queries differing only in spacing or case get separate
	 * entries. Expired entries are not dropped: one stays until the same SQL is asked for again or
	 * reset runs.
	 */
	private final Map<String, Entry> cache = new HashMap<String, Entry>();
	private long hits = 0;
	private long misses = 0;

	public synchronized void reset() {
		cache.clear();
		hits = 0;
		misses = 0;
		logger.warn("Cache cleaned for SQL");
	}

	/**
	 * Returns the same table typed as LTable, for callers that need no column names.
	 */
	public static LTable selectLt_30s(Connection conn, String sql) throws TechException {
		return getInstance().select(conn, sql, TTL_30S_MS);
	}

	public static LTitledTable selectLtt_30s(Connection conn, String sql) throws TechException {
		return getInstance().select(conn, sql, TTL_30S_MS);
	}

	/** The result of the query, from the cache when it is younger than ttlMs. */
	public synchronized LTitledTable select(Connection conn, String sql, long ttlMs) throws TechException {
		// Only an age strictly below ttlMs is a hit: loaded at 1000 with ttlMs 30000, a call at
		// 30999 (age 29999) reuses it, one at 31000 reloads. The query runs under the lock, so
		// other callers wait. If it throws, the miss is already counted and any old entry stays.
		long now = System.currentTimeMillis();
		Entry e = cache.get(sql);
		if (e != null && now - e.loadedAt < ttlMs) {
			hits++;
		} else {
			misses++;
			e = new Entry(query(conn, sql), now);
			cache.put(sql, e);
		}
		return copy(e.table);
	}

	private static LTitledTable query(Connection conn, String sql) throws TechException {
		// Every value is read with getString and SQL NULL becomes "". Names come from
		// getColumnLabel, so a SELECT alias becomes the column name. No rows gives a table with
		// names only.
		LTitledTable t = new LTitledTable();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			List<String> names = new ArrayList<String>();
			for (int c = 1; c <= md.getColumnCount(); c++) names.add(md.getColumnLabel(c));
			t.setColumnNames(names);
			int r = 0;
			while (rs.next()) {
				for (int c = 1; c <= names.size(); c++) {
					String v = rs.getString(c);
					t.putS(r, c - 1, (v == null) ? "" : v);
				}
				r++;
			}
		} catch (SQLException ex) {
			throw new TechException("SQL: " + ex.getMessage() + " - " + sql, ex);
		}
		return t;
	}

	private static LTitledTable copy(LTitledTable src) {
		LTitledTable t = new LTitledTable();
		List<String> names = new ArrayList<String>();
		// Sets the column names first, then appends each source row by index, keeping row order.
		for (int c = 0; c < src.nCols(); c++) names.add(src.getColumnName(c));
		t.setColumnNames(names);
		for (int r = 0; r < src.numRows(); r++) t.addLtRow(src, r);
		return t;
	}

	/**
	 * Counts stored queries, expired ones included.
	 */
	public synchronized int size() {
		return cache.size();
	}

	public synchronized String getStats() {
		StringBuilder sb = new StringBuilder();
		sb.append("Queries cached: ").append(cache.size()).append("\n");
		sb.append("Hits: ").append(hits).append(" - misses: ").append(misses).append("\n");
		// Age is shown in whole seconds, truncated: 45999 ms shows as 45s.
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Entry> e : cache.entrySet()) {
			sb.append(" - ").append(e.getValue().table.numRows()).append(" rows, ")
					.append((now - e.getValue().loadedAt) / 1000).append("s old: ").append(e.getKey()).append("\n");
		}
		return sb.toString();
	}
}
