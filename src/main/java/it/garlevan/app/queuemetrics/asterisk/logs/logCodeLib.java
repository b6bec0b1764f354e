package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;

/**
 * Helpers on the codes found in queue_log.
 */
public class logCodeLib {

	/** Columns of the queue table the realtime analysis keeps (REALTIME_ltQueues). */
	public static final int Q_NAME = 0;
	public static final int Q_CODE = 1;
	public static final int Q_DIRECTION = 3;

	/**
	 * The direction of a queue, "inbound" or "outbound", looked up by its code (one of the codes of a composed queue) or its name in
	 * a queue table of the REALTIME_ltQueues layout; "" when the queue is not there.
	 */
	public static String trovaTipoCoda(String queue, LTable queues) {
		if (queue == null || queues == null || queue.isEmpty()) return "";
		for (int i = 0; i < queues.numRows(); i++) {
			if (queues.getS(i, Q_NAME).equalsIgnoreCase(queue) || isQueueCodeIn(queue, queues.getS(i, Q_CODE))) {
				return queues.getS(i, Q_DIRECTION).toLowerCase();
			}
		}
		return "";
	}

	/** True when the code is one of the codes of a composition "q1|q2|..." (ignoring case). */
	public static boolean isQueueCodeIn(String code, String composition) {
		for (String c : composition.split("\\|")) {
			if (c.trim().equalsIgnoreCase(code)) return true;
		}
		return false;
	}

	/**
	 * The net time of a pause (its length less the time the agent spent on calls during it),
	 * split into billable and non-billable time by its code. The payable codes are not used for
	 * the split.
	 */
	public static PauseTimes computePauseTime(AgentPause p, HashMap<String, String> billable,
			HashMap<String, String> payable, Overlaps callOverlaps) {
		int net = p.getDuration();
		if (callOverlaps != null) {
			net -= callOverlaps.overlapWith(p.getStartTst(), p.getEndTst());
		}
		if (billable != null && billable.containsKey(p.getPauseCode())) {
			return new PauseTimes(net, 0);
		}
		return new PauseTimes(0, net);
	}

	/** The net time of a pause, in seconds, billable and not. */
	public static class PauseTimes {

		private final int netBillable;
		private final int netNonBillable;

		public PauseTimes(int netBillable, int netNonBillable) {
			this.netBillable = netBillable;
			this.netNonBillable = netNonBillable;
		}

		public int getNetBillableTime() {
			return netBillable;
		}

		public int getNetNonBillableTime() {
			return netNonBillable;
		}
	}
}
