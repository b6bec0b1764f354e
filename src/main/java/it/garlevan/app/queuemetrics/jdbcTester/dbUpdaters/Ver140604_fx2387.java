/*
 * Indexes agenti_noti by nome_agente, for databases at version 53.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 53 to 54: Agents: index by agent code.
 */
public class Ver140604_fx2387 extends BasicUpdater {

	public Ver140604_fx2387() {
		super(53, 54, "Agents: index by agent code");
	}

	@Override
	protected void runUpdate() throws TechException {
		// IF NOT EXISTS keeps a retry from failing; the index is recorded for checkSanity.
		addIndex("agenti_noti", "idx_an_nome", "`nome_agente`");
	}
}
