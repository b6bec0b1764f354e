package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 42 to 43: AGAW: index of the data by run.
 */
public class Ver130301 extends BasicUpdater {

	public Ver130301() {
		super(42, 43, "AGAW: index of the data by run");
	}

	@Override
	protected void runUpdate() throws TechException {
		addIndex("agaw_dati", "idx_ad_run", "`id_run`");
	}
}
