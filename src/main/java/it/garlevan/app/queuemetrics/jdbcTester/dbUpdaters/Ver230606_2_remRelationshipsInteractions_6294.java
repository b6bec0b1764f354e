/*
 * Drops the relationship column from qm_case_interactions, which the step for versions 89 to 90
 * added. Any values stored in it are lost with the column.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 91 to 92: Case interactions: relationship removed.
 */
public class Ver230606_2_remRelationshipsInteractions_6294 extends BasicUpdater {

	public Ver230606_2_remRelationshipsInteractions_6294() {
		super(91, 92, "Case interactions: relationship removed");
	}

	@Override
	protected void runUpdate() throws TechException {
		dropColumn("qm_case_interactions", "relationship");
	}
}
