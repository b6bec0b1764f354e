/*
 * Changes the default of queue_log.partition, for databases at version 51.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 51 to 52: queue_log: default partition.
 */
public class Ver1403_def_qlog_types extends BasicUpdater {

	public Ver1403_def_qlog_types() {
		super(51, 52, "queue_log: default partition");
	}

	@Override
	protected void runUpdate() throws TechException {
		// MODIFY replaces the whole definition, so the type and NOT NULL from Ver120 are restated.
		// Only inserts that omit partition get 'P001'; existing rows keep their values.
		modifyColumn("queue_log", "partition", "VARCHAR(20) NOT NULL DEFAULT 'P001'");
	}
}
