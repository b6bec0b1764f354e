/*
 * Creates export_jobs, one row per job with a name, a status and start and end times, as the 25 to
 * 26 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 25 to 26: Export jobs.
 */
public class Ver161S6 extends BasicUpdater {

	public Ver161S6() {
		super(25, 26, "Export jobs");
	}

	@Override
	protected void runUpdate() throws TechException {
		// A new row has a job_status of '' and NULL for both tst_start and tst_end until they are
		// set.
		createTable("export_jobs",
			  "  `job_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `job_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `job_status` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `tst_start` DATETIME NULL DEFAULT NULL,"
			+ "  `tst_end` DATETIME NULL DEFAULT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`job_id`)");
	}
}
