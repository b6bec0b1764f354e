/*
 * Adds idx_kn_number over kn_number to known_numbers, as the 65 to 66 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 65 to 66: Known numbers: index by number.
 */
public class Ver151008_b3035 extends BasicUpdater {

	public Ver151008_b3035() {
		super(65, 66, "Known numbers: index by number");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The index is not unique, so the same number may still appear in several rows.
		addIndex("known_numbers", "idx_kn_number", "`kn_number`");
	}
}
