/*
 * Adds external_ref, text of up to 200 characters defaulting to '', and the integer merge_id,
 * defaulting to 0, to both qm_clients and qm_cases. Each table gets the same definitions.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 88 to 89: Clients and cases: external references and merging.
 */
public class Ver230530_newCasesAndClientsFields_6195 extends BasicUpdater {

	public Ver230530_newCasesAndClientsFields_6195() {
		super(88, 89, "Clients and cases: external references and merging");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("qm_clients", "external_ref", "VARCHAR(200) NOT NULL DEFAULT ''");
		// merge_id is an integer, like the id keys of both tables.
		addColumn("qm_clients", "merge_id", "INT NOT NULL DEFAULT 0");
		addColumn("qm_cases", "external_ref", "VARCHAR(200) NOT NULL DEFAULT ''");
		addColumn("qm_cases", "merge_id", "INT NOT NULL DEFAULT 0");
	}
}
