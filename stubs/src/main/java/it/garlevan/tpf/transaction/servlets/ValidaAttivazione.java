/*
 * Stand-in for the licence server's activation-key reader of the TPF framework. It always refuses:
 * no key is ever read as valid, so every field stays empty.
 */
package it.garlevan.tpf.transaction.servlets;

public class ValidaAttivazione {

	public String setActivationCode(String key) {
		return "Activation key refused: the licence server stand-in accepts no key.";
	}

	public String getApplicazione() {
		return "";
	}

	public String getUtente() {
		return "";
	}

	public String getChiaviAttivazione() {
		return "";
	}

	public String getDataScadenza() {
		return "";
	}
}
