/*
 * Adds the orientation column to export_reports with default 'P', then runs a raw UPDATE.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 82 to 83: Report export jobs: page orientation.
 */
public class Ver201029_upgrade_export_jobs extends BasicUpdater {

	public Ver201029_upgrade_export_jobs() {
		super(82, 83, "Report export jobs: page orientation");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("export_reports", "orientation", "VARCHAR(10) NOT NULL DEFAULT 'P'");
		// Rows with an empty export_type, which is that column's default, get 'PDF'. Rows with any
		// other type are left unchanged.
		sql("UPDATE export_reports SET export_type = 'PDF' WHERE export_type = ''");
	}
}
