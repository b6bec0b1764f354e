package it.garlevan.app.queuemetrics.caricamento.overlaps;

import java.util.ArrayList;

/**
 * Degli intervalli di tempo (secondi dal 1970), per esempio le chiamate di un agente, e quanto
 * un altro intervallo si sovrappone a loro.
 */
public class Overlaps {

	private final ArrayList<int[]> intervals = new ArrayList<int[]>();

	public void add(int start, int end) {
		if (end > start) {
			intervals.add(new int[] { start, end });
		}
	}

	/**
	 * Seconds of [start, end) that fall in any interval, each second counted once.
	 */
	public int overlapWith(int start, int end) {
		ArrayList<int[]> cut = new ArrayList<int[]>();
		for (int[] i : intervals) {
			int s = Math.max(start, i[0]);
			int e = Math.min(end, i[1]);
			if (e > s) {
				cut.add(new int[] { s, e });
			}
		}
		cut.sort((a, b) -> Integer.compare(a[0], b[0]));
		int tot = 0;
		int upTo = Integer.MIN_VALUE;
		for (int[] c : cut) {
			int s = Math.max(c[0], upTo);
			if (c[1] > s) {
				tot += c[1] - s;
			}
			upTo = Math.max(upTo, c[1]);
		}
		return tot;
	}
}
