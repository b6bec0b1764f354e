/*
 * Adds single-column indexes on external_ref to qm_clients and qm_cases. These are the columns
 * that the step for versions 88 to 89 adds.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 90 to 91: Clients and cases: lookup by external reference.
 */
public class Ver230606_1_fix_cases_clients_6312 extends BasicUpdater {

	public Ver230606_1_fix_cases_clients_6312() {
		super(90, 91, "Clients and cases: lookup by external reference");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Each table gets its own index name.
		addIndex("qm_clients", "idx_qcl_extref", "`external_ref`");
		addIndex("qm_cases", "idx_qc_extref", "`external_ref`");
	}
}
