package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

/**
 * Aiuti per le esportazioni programmate dei report.
 */
public class ReportsExportHelper {

	/**
	 * I periodi di un'esportazione (i codici che TimeRange.fromPeriodTimeRange conosce):
	 * colonna 0 il codice, colonna 1 l'etichetta.
	 */
	private static final String[][] PERIODI = {
		{ "t0", "export_period_t0" },
		{ "t1", "export_period_t1" },
		{ "t2", "export_period_t2" },
		{ "d2", "export_period_d2" },
		{ "d7", "export_period_d7" },
		{ "d30", "export_period_d30" },
		{ "d90", "export_period_d90" },
	};

	public static LTable populateAvailableExportPeriodSelector(LDecoder dec) {
		LTable lt = new LTable();
		for (int i = 0; i < PERIODI.length; i++) {
			lt.putS(i, 0, PERIODI[i][0]);
			lt.putS(i, 1, dec.k(PERIODI[i][1]));
		}
		return lt;
	}
}
