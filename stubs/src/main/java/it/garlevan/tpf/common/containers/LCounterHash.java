/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LCounterHash,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts by text key, keys in the order first seen.
 */
public class LCounterHash implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, Integer> conta = new LinkedHashMap<>();

	public LCounterHash() {
	}

	public void increment(String key) {
		add(key, 1);
	}

	/** Adds amount to the key's count; the key is created even when amount is 0. */
	public void add(String key, int amount) {
		conta.merge(key, amount, Integer::sum);
	}

	public boolean defined(String key) {
		return conta.containsKey(key);
	}

	/** The count of a key, 0 when unknown. */
	public int getVal(String key) {
		Integer i = conta.get(key);
		return (i == null) ? 0 : i;
	}

	/** One row a key: column 0 the key, column 1 the count. */
	public LTable getTable() {
		LTable t = new LTable();
		int r = 0;
		for (Map.Entry<String, Integer> e : conta.entrySet()) {
			t.putS(r, 0, e.getKey());
			t.putI(r, 1, e.getValue());
			r++;
		}
		return t;
	}
}
