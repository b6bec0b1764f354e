/*
 * Adds the lic_approved column to dbversion, for databases at version 40.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 40 to 41: Licence approval.
 */
public class Ver120322 extends BasicUpdater {

	public Ver120322() {
		super(40, 41, "Licence approval");
	}

	@Override
	protected void runUpdate() throws TechException {
		// IF NOT EXISTS makes a retry harmless; the existing row gets ''.
		addColumn("dbversion", "lic_approved", "VARCHAR(50) NOT NULL DEFAULT ''");
	}
}
