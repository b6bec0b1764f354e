/*
 * Indexes agenti_noti by supervised_by, for databases at version 57.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 57 to 58: Agents: index by supervisor.
 */
public class Ver141001_I24_3 extends BasicUpdater {

	public Ver141001_I24_3() {
		super(57, 58, "Agents: index by supervisor");
	}

	@Override
	protected void runUpdate() throws TechException {
		// IF NOT EXISTS keeps a retry from failing; the index is recorded for checkSanity.
		addIndex("agenti_noti", "idx_an_supervisor", "`supervised_by`");
	}
}
