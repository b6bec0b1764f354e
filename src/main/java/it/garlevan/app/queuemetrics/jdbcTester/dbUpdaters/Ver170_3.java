/*
 * Adds two integer columns to broadcast_msg: for_everyone with default 1 and for_agentid with
 * default 0.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 34 to 35: Broadcast messages: recipients.
 */
public class Ver170_3 extends BasicUpdater {

	public Ver170_3() {
		super(34, 35, "Broadcast messages: recipients");
	}

	@Override
	protected void runUpdate() throws TechException {
		// This default of 1 differs from the 0 of for_agentid, so messages already stored get
		// for_everyone = 1.
		addColumn("broadcast_msg", "for_everyone", "INT NOT NULL DEFAULT 1");
		addColumn("broadcast_msg", "for_agentid", "INT NOT NULL DEFAULT 0");
	}
}
