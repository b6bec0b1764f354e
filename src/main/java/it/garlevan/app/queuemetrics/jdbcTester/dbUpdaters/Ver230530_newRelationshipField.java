/*
 * Adds relationship, text of up to 50 characters defaulting to '', to qm_case_interactions. The
 * step for versions 91 to 92 drops this same column again.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 89 to 90: Case interactions: relationship.
 */
public class Ver230530_newRelationshipField extends BasicUpdater {

	public Ver230530_newRelationshipField() {
		super(89, 90, "Case interactions: relationship");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("qm_case_interactions", "relationship", "VARCHAR(50) NOT NULL DEFAULT ''");
	}
}
