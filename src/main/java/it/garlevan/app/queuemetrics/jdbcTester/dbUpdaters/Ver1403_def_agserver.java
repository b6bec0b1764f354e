/*
 * Indexes agenti_noti.default_server, the column added by the 47-to-48 updater.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 50 to 51: Agents: index by default server.
 */
public class Ver1403_def_agserver extends BasicUpdater {

	public Ver1403_def_agserver() {
		super(50, 51, "Agents: index by default server");
	}

	@Override
	protected void runUpdate() throws TechException {
		// CREATE INDEX IF NOT EXISTS, so a retry does not fail on an index that already exists.
		addIndex("agenti_noti", "idx_an_server", "`default_server`");
	}
}
