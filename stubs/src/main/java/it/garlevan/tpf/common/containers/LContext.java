/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LContext,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The per-session key/value store (session attribute TPF_CONTESTO). It holds the form fields
 * (the dispatcher copies each request parameter into it) and what the processors leave for the
 * views: strings, numbers, tables and other objects, kept across requests.
 * A missing key reads as "", 0 or an empty table.
 */
public class LContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, Object> valori = new HashMap<>();

	public LContext() {
	}

	public synchronized String getS(String key) {
		Object o = valori.get(key);
		return (o == null) ? "" : o.toString();
	}

	public synchronized void putS(String key, String value) {
		valori.put(key, (value == null) ? "" : value);
	}

	public int getI(String key) {
		return LTable.parseInt(getS(key));
	}

	public synchronized void putI(String key, int value) {
		valori.put(key, Integer.toString(value));
	}

	/** The table kept under key; an empty table when there is none. */
	public synchronized LTable getLt(String key) {
		Object o = valori.get(key);
		return (o instanceof LTable) ? (LTable) o : new LTable();
	}

	public synchronized void putLt(String key, LTable t) {
		valori.put(key, t);
	}

	public synchronized Object get(String key) {
		return valori.get(key);
	}

	public synchronized void put(String key, Object value) {
		valori.put(key, value);
	}

	/** True when the key holds something other than an empty string. */
	public synchronized boolean defined(String key) {
		Object o = valori.get(key);
		if (o == null) {
			return false;
		}
		return !(o instanceof String) || !((String) o).isEmpty();
	}

	/** Removes every key that starts with the prefix. */
	public synchronized void eliminaPrefisso(String prefix) {
		for (String k : new ArrayList<>(valori.keySet())) {
			if (k.startsWith(prefix)) {
				valori.remove(k);
			}
		}
	}
}
