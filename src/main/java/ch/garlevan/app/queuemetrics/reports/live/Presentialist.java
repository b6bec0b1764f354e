package ch.garlevan.app.queuemetrics.reports.live;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance-level store of the realtime state: per queue_log partition, the agents present and
 * the calls going on as the last realtime analysis found them.
 */
public class Presentialist {
	final static Logger logger = LoggerFactory.getLogger(Presentialist.class);

	private static Presentialist INSTANCE = new Presentialist();
	protected Presentialist() {}
	public static Presentialist getInstance() {
		return INSTANCE;
	}

	/** The state of one partition (public fields: it is written out as JSON). */
	public static class PartitionState {
		public int updatedAt = 0;
		public List<Map<String, String>> agents = new ArrayList<Map<String, String>>();
		public List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
	}

	private final Map<String, PartitionState> partitions = new LinkedHashMap<String, PartitionState>();
	private long updates = 0;

	public synchronized void reset() {
		partitions.clear();
		updates = 0;
		logger.warn("Cache cleaned for realtime presence");
	}

	/**
	 * Keeps the state of a partition: each table row becomes a map of the column names given to
	 * the cell values.
	 */
	public synchronized void update(String partition, int tst, LTable agents, String[] agentCols, LTable calls, String[] callCols) {
		PartitionState ps = new PartitionState();
		ps.updatedAt = tst;
		ps.agents = rows(agents, agentCols);
		ps.calls = rows(calls, callCols);
		partitions.put(partition, ps);
		updates++;
	}

	private static List<Map<String, String>> rows(LTable t, String[] cols) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (int r = 0; r < t.numRows(); r++) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (int c = 0; c < cols.length; c++) {
				if (cols[c] != null) m.put(cols[c], t.getS(r, c));
			}
			l.add(m);
		}
		return l;
	}

	public synchronized String readableStats() {
		StringBuilder sb = new StringBuilder();
		sb.append("Partitions: ").append(partitions.size()).append(" - updates: ").append(updates).append("\n");
		for (Map.Entry<String, PartitionState> e : partitions.entrySet()) {
			sb.append(" - ").append(e.getKey()).append(": ").append(e.getValue().agents.size()).append(" agents, ")
					.append(e.getValue().calls.size()).append(" calls, at ").append(e.getValue().updatedAt).append("\n");
		}
		return sb.toString();
	}

	/** The whole state as JSON: partition -> {updatedAt, agents, calls}. */
	public synchronized String toJson() throws TechException {
		try {
			return GarlevanJsonSerializer.toJson(partitions);
		} catch (Exception e) {
			throw new TechException("Realtime state as JSON: " + e.getMessage(), e);
		}
	}
}
