/*
 * Adds a nullable MEDIUMTEXT as_json column to rt3_wallboards, the table that the step for
 * versions 68 to 69 creates.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 69 to 70: Wallboards: layout as JSON.
 */
public class Ver170613_wallboard_data extends BasicUpdater {

	public Ver170613_wallboard_data() {
		super(69, 70, "Wallboards: layout as JSON");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The column is nullable with no default, so existing rows hold null.
		addColumn("rt3_wallboards", "as_json", "MEDIUMTEXT NULL");
	}
}
