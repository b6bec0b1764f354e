package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;

/**
 * Aiuti per il calcolo delle sessioni degli agenti.
 */
public class AgentSessionInfoCalcHelper {

	/* Colonne dei codici di pausa (DATI_pause_codes) */
	public static final int COL_PCODE = 0;
	public static final int COL_DESC = 1;
	public static final int COL_PAYABLE = 2;

	/**
	 * The pause codes whose time counts as worked time: the payable ones (the only flag a pause
	 * code has), code to description.
	 */
	public static HashMap<String, String> loadHashMapBillables(LTable pauseCodes) {
		return loadHashMapPayables(pauseCodes);
	}

	/**
	 * The payable pause codes, code to description.
	 */
	public static HashMap<String, String> loadHashMapPayables(LTable pauseCodes) {
		HashMap<String, String> hm = new HashMap<String, String>();
		for (int i = 0; i < pauseCodes.numRows(); i++) {
			if (pauseCodes.getI(i, COL_PAYABLE) > 0) {
				hm.put(pauseCodes.getS(i, COL_PCODE), pauseCodes.getS(i, COL_DESC));
			}
		}
		return hm;
	}
}
