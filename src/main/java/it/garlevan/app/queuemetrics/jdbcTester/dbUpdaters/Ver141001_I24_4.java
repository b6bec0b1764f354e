/*
 * Indexes pause_codes by pcode, for databases at version 58.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 58 to 59: Pause codes: index by code.
 */
public class Ver141001_I24_4 extends BasicUpdater {

	public Ver141001_I24_4() {
		super(58, 59, "Pause codes: index by code");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The index is recorded so that checkSanity verifies it.
		addIndex("pause_codes", "idx_pc_pcode", "`pcode`");
	}
}
