/*
 * Adds q_direction and q_frontpage to code_possibili, as the 9 to 10 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 9 to 10: Queues: direction and front-page flag.
 */
public class Ver153b1 extends BasicUpdater {

	public Ver153b1() {
		super(9, 10, "Queues: direction and front-page flag");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Queues that already exist take the defaults, so each one becomes 'inbound' with
		// q_frontpage set to 0.
		addColumn("code_possibili", "q_direction", "VARCHAR(10) NOT NULL DEFAULT 'inbound'");
		addColumn("code_possibili", "q_frontpage", "INT NOT NULL DEFAULT 0");
	}
}
