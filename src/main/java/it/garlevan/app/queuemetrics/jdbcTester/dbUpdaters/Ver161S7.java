/*
 * Creates export_calls, which lists call_id values under a job_id, as the 26 to 27 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 26 to 27: Exported calls.
 */
public class Ver161S7 extends BasicUpdater {

	public Ver161S7() {
		super(26, 27, "Exported calls");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Unlike export_jobs, this table has no SYS_FIELDS; rows are found by job through
		// idx_ec_job.
		createTable("export_calls",
			  "  `exp_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `job_id` INT NOT NULL DEFAULT 0,"
			+ "  `call_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `tst_export` DATETIME NULL DEFAULT NULL,"
			+ "  PRIMARY KEY (`exp_id`),"
			+ "  KEY `idx_ec_job` (`job_id`)");
	}
}
