package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;

import java.util.HashMap;

/**
 * Funzioni di calcolo sui dati del queue_log.
 */
public class logCodeLib {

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
