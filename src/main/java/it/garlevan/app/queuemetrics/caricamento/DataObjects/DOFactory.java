package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Builds a data object from its name, as pages and report blocks name them.
 */
public class DOFactory {

	public static BasicDO buildDO(String doName) throws TechException {
		if ("RealTimeDO".equals(doName)) {
			return new RealtimeDO();
		} else if ("CustomBlkDO".equals(doName)) {
			return new CustomBlkDO();
		}
		throw new TechException("Unknown data object: " + doName);
	}
}
