/*
 * Adds the integer columns delete_protection and update_protection, each defaulting to 0, to both
 * code_possibili and agenti_noti. It then passes the key name SYNCHRONIZER to grantAdminKeys.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 77 to 78: Queues and agents: synchronizer protections.
 */
public class Ver191004_syncprotections extends BasicUpdater {

	public Ver191004_syncprotections() {
		super(77, 78, "Queues and agents: synchronizer protections");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("code_possibili", "delete_protection", "INT NOT NULL DEFAULT 0");
		addColumn("code_possibili", "update_protection", "INT NOT NULL DEFAULT 0");
		// The same two column names and definitions are repeated for agents as for queues.
		addColumn("agenti_noti", "delete_protection", "INT NOT NULL DEFAULT 0");
		addColumn("agenti_noti", "update_protection", "INT NOT NULL DEFAULT 0");
		grantAdminKeys("SYNCHRONIZER");
	}
}
