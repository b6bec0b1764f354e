package it.garlevan.app.queuemetrics.caricamento;

import java.util.HashMap;

/**
 * Conta per agente i contatti, i contatti qualificati e le vendite delle chiamate evase, secondo
 * il codice di esito di ciascuna: ogni codice dice se e' un contatto, se la chiamata e' stata
 * risposta (ringed) e se e' una vendita. Un contatto qualificato e' un contatto risposto.
 */
public class ContactTracker {

	private final HashMap<String, boolean[]> codes = new HashMap<String, boolean[]>();
	private boolean[] unknown = { false, false, false };
	private final HashMap<String, ContactSlot> results = new HashMap<String, ContactSlot>();

	public ContactTracker() {
	}

	public void addCode(String callStatusCode, boolean isContact, boolean isRinged, boolean isSale) {
		codes.put(callStatusCode, new boolean[] { isContact, isRinged, isSale });
	}

	/** The flags of the codes that were not added. */
	public void setUnknown(boolean isContact, boolean isRinged, boolean isSale) {
		unknown = new boolean[] { isContact, isRinged, isSale };
	}

	/** One completed call of the agent, with its status code. */
	public void measureEntry(String agent, String callStatusCode) {
		boolean[] f = codes.get(callStatusCode);
		if (f == null) {
			f = unknown;
		}
		ContactSlot cs = results.get(agent);
		if (cs == null) {
			cs = new ContactSlot();
			results.put(agent, cs);
		}
		if (f[0]) {
			cs.nContacts++;
			if (f[1]) {
				cs.nQContacts++;
			}
		}
		if (f[2]) {
			cs.nSales++;
		}
	}

	/** The agent's counts; null if no call of his was measured. */
	public ContactSlot getResultEntry(String agent) {
		return results.get(agent);
	}

	public static class ContactSlot {
		public int nContacts = 0;
		public int nSales = 0;
		public int nQContacts = 0;
	}
}
