package it.garlevan.app.queuemetrics.caricamento.overlaps;

import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;

/**
 * Le chiamate di ogni agente come intervalli di tempo, per togliere dalle pause il tempo passato
 * al telefono.
 */
public class AgentOverlaps {

	/* Colonne della tabella delle chiamate evase (CODA_ltOK) */
	public static final int COL_WAIT = 3;
	public static final int COL_DURATION = 4;
	public static final int COL_AGENT = 6;
	public static final int COL_ENTER = 9;

	private final HashMap<String, Overlaps> byAgent = new HashMap<String, Overlaps>();

	/**
	 * From the completed calls: each call is talked from its entry plus its wait, for its duration.
	 */
	public static AgentOverlaps buildFromOK(LTable callsOk) {
		AgentOverlaps ao = new AgentOverlaps();
		for (int i = 0; i < callsOk.numRows(); i++) {
			String ag = callsOk.getS(i, COL_AGENT).toLowerCase();
			Overlaps o = ao.byAgent.get(ag);
			if (o == null) {
				o = new Overlaps();
				ao.byAgent.put(ag, o);
			}
			int st = callsOk.getI(i, COL_ENTER) + callsOk.getI(i, COL_WAIT);
			o.add(st, st + callsOk.getI(i, COL_DURATION));
		}
		return ao;
	}

	/** The agent's calls (any case); empty when he has none. */
	public Overlaps byAgent(String agent) {
		Overlaps o = byAgent.get(agent.toLowerCase());
		return (o == null) ? new Overlaps() : o;
	}
}
