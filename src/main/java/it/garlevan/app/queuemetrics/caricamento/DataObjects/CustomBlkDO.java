package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * The data object of custom blocks; also gives the table that shows an error in place of a
 * block.
 */
public class CustomBlkDO extends BasicDO {

	/** A one-cell table holding the message. */
	public static SmartTable errorTable(String message, LDecoder dec) {
		LTable lt = new LTable();
		lt.putS(0, 0, message);
		SmartTable st = new SmartTable(lt, dec);
		st.addColumn("error", (dec == null) ? "Error" : dec.k("rt_error"), 0, "100%");
		return st;
	}
}
