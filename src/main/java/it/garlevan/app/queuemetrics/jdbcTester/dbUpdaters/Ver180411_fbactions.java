/*
 * Adds ftr_actions, a nullable TEXT column with no default, to call_features. Rows present before
 * the change hold null there.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 75 to 76: Call features: actions.
 */
public class Ver180411_fbactions extends BasicUpdater {

	public Ver180411_fbactions() {
		super(75, 76, "Call features: actions");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("call_features", "ftr_actions", "TEXT NULL");
	}
}
