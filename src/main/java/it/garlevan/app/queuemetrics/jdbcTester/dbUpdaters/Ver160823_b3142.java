/*
 * Widens agent_history.event_data from VARCHAR(250) NOT NULL to a nullable TEXT column, as the 66
 * to 67 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 66 to 67: Agent history: larger event data.
 */
public class Ver160823_b3142 extends BasicUpdater {

	public Ver160823_b3142() {
		super(66, 67, "Agent history: larger event data");
	}

	@Override
	protected void runUpdate() throws TechException {
		// event_data is not part of idx_ah_agent, so no index has to change.
		modifyColumn("agent_history", "event_data", "TEXT NULL");
	}
}
