/*
 * Indexes agenti_noti by location, the column added by Ver140b2.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 56 to 57: Agents: index by location.
 */
public class Ver141001_I24_2 extends BasicUpdater {

	public Ver141001_I24_2() {
		super(56, 57, "Agents: index by location");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The index is recorded for checkSanity.
		addIndex("agenti_noti", "idx_an_location", "`location`");
	}
}
