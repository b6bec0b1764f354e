/*
 * Adds the one-character pauseType column to pause_codes with a default of 'n', so every pause
 * code already stored gets 'n'.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 37 to 38: Pause codes: pause type.
 */
public class Ver172_2 extends BasicUpdater {

	public Ver172_2() {
		super(37, 38, "Pause codes: pause type");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("pause_codes", "pauseType", "CHAR(1) NOT NULL DEFAULT 'n'");
	}
}
