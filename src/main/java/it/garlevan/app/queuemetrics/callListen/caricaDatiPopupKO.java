package it.garlevan.app.queuemetrics.callListen;

import java.util.List;

/**
 * Carica il popup di una chiamata persa: its last stint; the call length is "-".
 */
public class caricaDatiPopupKO extends caricaDatiPopupBase {

	@Override
	protected Stint scegliStint(List<Stint> stints) {
		return stints.get(stints.size() - 1);
	}

	@Override
	protected boolean risposta() {
		return false;
	}
}
