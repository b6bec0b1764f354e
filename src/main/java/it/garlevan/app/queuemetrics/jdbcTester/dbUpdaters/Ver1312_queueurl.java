/*
 * Adds the queue_url column to code_possibili, for databases at version 49.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 49 to 50: Queues: URL.
 */
public class Ver1312_queueurl extends BasicUpdater {

	public Ver1312_queueurl() {
		super(49, 50, "Queues: URL");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Existing queues get ''; the column is recorded for checkSanity.
		addColumn("code_possibili", "queue_url", "VARCHAR(250) NOT NULL DEFAULT ''");
	}
}
