package ch.garlevan.app.queuemetrics.backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the last state each service of the application reported (e.g. the realtime analysis of a
 * partition), with the time it reported it.
 */
public class QmTracker {

	private static final Map<String, String> states = new TreeMap<String, String>();

	private QmTracker() {}

	public static synchronized void update(String service, String state) {
		states.put(service, state + " (" + new Date() + ", thread " + Thread.currentThread().getName() + ")");
	}

	/** One line per service: "service: state (when, thread)". */
	public static synchronized List<String> currentState() {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, String> e : states.entrySet()) {
			l.add(e.getKey() + ": " + e.getValue());
		}
		return l;
	}
}
