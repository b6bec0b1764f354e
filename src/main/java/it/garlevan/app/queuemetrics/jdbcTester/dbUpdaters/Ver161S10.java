/*
 * Adds report_to to code_possibili, as the 29 to 30 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 29 to 30: Queues: report-to queue.
 */
public class Ver161S10 extends BasicUpdater {

	public Ver161S10() {
		super(29, 30, "Queues: report-to queue");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Queues that already exist take the default, so report_to starts empty for each of them.
		addColumn("code_possibili", "report_to", "VARCHAR(250) NOT NULL DEFAULT ''");
	}
}
