/*
 * Adds queue wrap-up and average-wait value/alarm pairs to agaw_runs, for databases at version 45.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 45 to 46: AGAW: queue wrap-up and average wait.
 */
public class Ver130502 extends BasicUpdater {

	public Ver130502() {
		super(45, 46, "AGAW: queue wrap-up and average wait");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Same INT value plus VARCHAR(10) alarm layout as the other indicator columns.
		addColumn("agaw_runs", "q_wrap", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_runs", "q_wrap_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
		addColumn("agaw_runs", "q_avgwait", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_runs", "q_avgwait_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
	}
}
