/*
 * Adds an installation id to the single dbversion row, for databases at version 41.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 41 to 42: Installation id.
 */
public class Ver120901 extends BasicUpdater {

	public Ver120901() {
		super(41, 42, "Installation id");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("dbversion", "plex_id", "VARCHAR(64) NOT NULL DEFAULT ''");
		// UUID() minus its four dashes gives 32 characters. WHERE plex_id = '' keeps an id that is
		// already set when the updater is retried.
		sql("UPDATE dbversion SET plex_id = REPLACE(UUID(), '-', '') WHERE plex_id = ''");
	}
}
