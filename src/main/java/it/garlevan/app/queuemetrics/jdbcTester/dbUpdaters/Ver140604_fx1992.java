/*
 * Indexes code_possibili by nome_coda, for databases at version 52.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 52 to 53: Queues: index by alias.
 */
public class Ver140604_fx1992 extends BasicUpdater {

	public Ver140604_fx1992() {
		super(52, 53, "Queues: index by alias");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The index is recorded so that checkSanity verifies it exists.
		addIndex("code_possibili", "idx_cp_nome", "`nome_coda`");
	}
}
