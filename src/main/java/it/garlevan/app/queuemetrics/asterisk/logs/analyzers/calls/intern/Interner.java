package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance of each string seen (agent codes, queue names, verbs), so the many rows read
 * from queue_log share them instead of holding copies.
 */
public class Interner {

	private static final ConcurrentHashMap<String, String> pool = new ConcurrentHashMap<String, String>();

	private Interner() {}

	/** The shared instance of the string; null stays null. */
	public static String intern(String s) {
		if (s == null) return null;
		String old = pool.putIfAbsent(s, s);
		return (old == null) ? s : old;
	}

	public static void reset() {
		pool.clear();
	}

	public static int getCachedEntries() {
		return pool.size();
	}
}
