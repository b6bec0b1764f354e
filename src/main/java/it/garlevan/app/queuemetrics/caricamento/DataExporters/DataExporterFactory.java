package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

/**
 * I formati in cui un report puo' essere esportato, e l'orientamento della pagina.
 */
public class DataExporterFactory {

	/** Codice del formato (come in export_reports.export_type) e sua etichetta. */
	private static final String[][] TIPI = {
		{ "PDF", "export_type_pdf" },
		{ "XLS", "export_type_xls" },
		{ "CSV", "export_type_csv" },
	};

	/** Codice dell'orientamento (come in export_reports.orientation) e sua etichetta. */
	private static final String[][] ORIENTAMENTI = {
		{ "P", "export_orientation_portrait" },
		{ "L", "export_orientation_landscape" },
	};

	/** Una riga per formato: colonna 0 il codice, colonna 1 l'etichetta. */
	public static LTable populateAvailableExportTypeSelector(LDecoder dec) {
		return selettore(TIPI, dec);
	}

	/** Una riga per orientamento: colonna 0 il codice, colonna 1 l'etichetta. */
	public static LTable populateAvailableExportOrientationSelector(LDecoder dec) {
		return selettore(ORIENTAMENTI, dec);
	}

	private static LTable selettore(String[][] voci, LDecoder dec) {
		LTable lt = new LTable();
		for (int i = 0; i < voci.length; i++) {
			lt.putS(i, 0, voci[i][0]);
			lt.putS(i, 1, dec.k(voci[i][1]));
		}
		return lt;
	}
}
