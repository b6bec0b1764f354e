/*
 * Creates agent_history, a per-agent event table without SYS_FIELDS, as the 15 to 16 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 15 to 16: Agent history.
 */
public class Ver160S6 extends BasicUpdater {

	public Ver160S6() {
		super(15, 16, "Agent history");
	}

	@Override
	protected void runUpdate() throws TechException {
		// idx_ah_agent serves lookups by agent over a range of tst_event, but not by time alone;
		// the 66 to 67 step widens event_data to TEXT.
		createTable("agent_history",
			  "  `hist_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `agent` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `tst_event` DATETIME NULL DEFAULT NULL,"
			+ "  `event` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `event_data` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  PRIMARY KEY (`hist_id`),"
			+ "  KEY `idx_ah_agent` (`agent`, `tst_event`)");
	}
}
