/*
 * Creates two tables, cron_jobs and export_reports, then passes two key names to grantAdminKeys.
 * cron_jobs holds a job_type and job_id pair with a cron_expr text and an is_enabled flag, indexed
 * on that pair. export_reports holds report, type, key, mail list, period and queue fields.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 70 to 71: Scheduled jobs and report export jobs.
 */
public class Ver171017_cronjobs extends BasicUpdater {

	public Ver171017_cronjobs() {
		super(70, 71, "Scheduled jobs and report export jobs");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The idx_cj_job index covers job_type first and then job_id, so lookups by job_type alone
		// can use it too.
		createTable("cron_jobs",
			  "  `cron_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `job_type` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `job_id` INT NOT NULL DEFAULT 0,"
			+ "  `cron_expr` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `is_enabled` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`cron_id`),"
			+ "  KEY `idx_cj_job` (`job_type`, `job_id`)");
		createTable("export_reports",
			  "  `id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `name` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `report_id` INT NOT NULL DEFAULT 0,"
			+ "  `export_type` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `security_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `email_list` VARCHAR(1000) NOT NULL DEFAULT '',"
			+ "  `period` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `queue_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id`)");
		grantAdminKeys("USR_CRONJOBS_EDIT", "USR_REPORTS_EXPORT_EDIT");
	}
}
