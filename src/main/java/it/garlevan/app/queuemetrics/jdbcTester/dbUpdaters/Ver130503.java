/*
 * Adds the agent wrap-up value and its alarm to agaw_dati, for databases at version 46.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 46 to 47: AGAW: agent wrap-up.
 */
public class Ver130503 extends BasicUpdater {

	public Ver130503() {
		super(46, 47, "AGAW: agent wrap-up");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Same pair layout as the agaw_runs wrap-up columns.
		addColumn("agaw_dati", "wrap", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_dati", "wrap_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
	}
}
