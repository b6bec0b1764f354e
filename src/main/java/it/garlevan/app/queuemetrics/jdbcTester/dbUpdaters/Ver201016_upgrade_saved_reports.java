/*
 * Adds three columns to qm_reports: subtitle, text of up to 250 characters defaulting to '', and
 * the integer flags is_public and is_deleted. Both flags default to 0, so existing reports get 0
 * in each.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 81 to 82: Reports: subtitle, public flag, deletion.
 */
public class Ver201016_upgrade_saved_reports extends BasicUpdater {

	public Ver201016_upgrade_saved_reports() {
		super(81, 82, "Reports: subtitle, public flag, deletion");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("qm_reports", "subtitle", "VARCHAR(250) NOT NULL DEFAULT ''");
		addColumn("qm_reports", "is_public", "INT NOT NULL DEFAULT 0");
		addColumn("qm_reports", "is_deleted", "INT NOT NULL DEFAULT 0");
	}
}
