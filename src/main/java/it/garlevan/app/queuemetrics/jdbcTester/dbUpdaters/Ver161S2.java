/*
 * Creates oq_calls, which holds numbers per outbound queue with a status, a scheduled time and an
 * attempt count, as the 21 to 22 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 21 to 22: Outbound calls.
 */
public class Ver161S2 extends BasicUpdater {

	public Ver161S2() {
		super(21, 22, "Outbound calls");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The calls of one outbound queue are found through idx_oqc_oq; n_attempts starts at 0 and
		// tst_sched at NULL.
		createTable("oq_calls",
			  "  `oqc_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `oq_id` INT NOT NULL DEFAULT 0,"
			+ "  `number` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `call_status` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `tst_sched` DATETIME NULL DEFAULT NULL,"
			+ "  `n_attempts` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`oqc_id`),"
			+ "  KEY `idx_oqc_oq` (`oq_id`)");
	}
}
