package it.garlevan.app.queuemetrics.callListen;

import java.util.List;

/**
 * Carica il popup di una chiamata risposta: the last stint an agent answered (the last stint
 * when none was answered).
 */
public class caricaDatiPopupOK extends caricaDatiPopupBase {

	@Override
	protected Stint scegliStint(List<Stint> stints) {
		for (int i = stints.size() - 1; i >= 0; i--) {
			if (stints.get(i).connect > 0) {
				return stints.get(i);
			}
		}
		return stints.get(stints.size() - 1);
	}

	@Override
	protected boolean risposta() {
		return true;
	}
}
