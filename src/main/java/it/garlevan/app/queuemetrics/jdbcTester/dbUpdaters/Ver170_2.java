/*
 * Adds two columns to code_possibili: wb_campaigns, text of up to 250 characters defaulting to '',
 * and wb_recallmaxdays, an integer defaulting to 0.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 33 to 34: Queues: wallboard campaigns and recall days.
 */
public class Ver170_2 extends BasicUpdater {

	public Ver170_2() {
		super(33, 34, "Queues: wallboard campaigns and recall days");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("code_possibili", "wb_campaigns", "VARCHAR(250) NOT NULL DEFAULT ''");
		// Default 0 is what every queue row already present gets when the column is added.
		addColumn("code_possibili", "wb_recallmaxdays", "INT NOT NULL DEFAULT 0");
	}
}
