/*
 * Stand-in for the licence server's on-line check of the TPF framework. It always refuses.
 */
package it.garlevan.tpf.transaction.servlets;

public class NLH {

	public void setData(String applicazione, String utente, String chiavi, String scadenza, String plexId) {
	}

	public void run() throws Exception {
		throw new Exception("Licence check refused by the licence server stand-in.");
	}
}
