/*
 * Adds two columns to cron_jobs, the table that the step for versions 70 to 71 creates:
 * tst_last_run, a nullable DATETIME, and last_status, text of up to 250 characters defaulting to
 * ''.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 71 to 72: Scheduled jobs: last run.
 */
public class Ver171027_cronjobs_2 extends BasicUpdater {

	public Ver171027_cronjobs_2() {
		super(71, 72, "Scheduled jobs: last run");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("cron_jobs", "tst_last_run", "DATETIME NULL DEFAULT NULL");
		addColumn("cron_jobs", "last_status", "VARCHAR(250) NOT NULL DEFAULT ''");
	}
}
