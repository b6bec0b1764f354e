/* Stand-in for the TPF framework class it.garlevan.tpf.common.debug.LTimer,
   written from its callers in this project. */
package it.garlevan.tpf.common.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Times the steps of a job: each label() closes the step that began at the previous label
 * (or at creation).
 */
public class LTimer {

	private final long inizio = System.currentTimeMillis();
	private long ultimo = inizio;
	private final List<String> etichette = new ArrayList<>();
	private final List<Long> durate = new ArrayList<>();

	public LTimer() {
	}

	public void label(String name) {
		long ora = System.currentTimeMillis();
		etichette.add(name);
		durate.add(ora - ultimo);
		ultimo = ora;
	}

	/** One line a step: its name and milliseconds, then the total. */
	public String dumpAsTable() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < etichette.size(); i++) {
			sb.append(String.format("%-40s %8d ms%n", etichette.get(i), durate.get(i)));
		}
		sb.append(String.format("%-40s %8d ms%n", "TOTAL", ultimo - inizio));
		return sb.toString();
	}
}
