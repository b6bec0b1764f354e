/*
 * Indexes broadcast_msg by tst_msg, for databases at version 48.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 48 to 49: Broadcast messages: index by time.
 */
public class Ver130815_IMM22_2 extends BasicUpdater {

	public Ver130815_IMM22_2() {
		super(48, 49, "Broadcast messages: index by time");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Recorded so that checkSanity looks the index up in information_schema.STATISTICS.
		addIndex("broadcast_msg", "idx_bm_tst", "`tst_msg`");
	}
}
