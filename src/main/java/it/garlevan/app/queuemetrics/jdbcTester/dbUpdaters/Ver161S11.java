/*
 * Adds twelve VARCHAR(100) threshold columns to code_possibili, as the 30 to 31 step: six
 * measures, each with a _y and an _r column.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 30 to 31: Queues: realtime alarm thresholds.
 */
public class Ver161S11 extends BasicUpdater {

	public Ver161S11() {
		super(30, 31, "Queues: realtime alarm thresholds");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Each addColumn is a separate call. If one throws, the columns before it have already
		// been added and the ones after it are not reached. All the columns default to '', so
		// queues that already exist get empty values.
		addColumn("code_possibili", "sl_calls_y", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_calls_r", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_ag_calls_y", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_ag_calls_r", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_ag_wait_y", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_ag_wait_r", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_ag_pause_y", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_ag_pause_r", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_waittime_y", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_waittime_r", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_talktime_y", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("code_possibili", "sl_talktime_r", "VARCHAR(100) NOT NULL DEFAULT ''");
	}
}
