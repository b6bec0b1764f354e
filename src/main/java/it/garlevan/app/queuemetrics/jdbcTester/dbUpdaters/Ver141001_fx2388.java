/*
 * Makes the login column of arch_users unique with one index, as the 54 to 55 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 54 to 55: Users: unique login.
 */
public class Ver141001_fx2388 extends BasicUpdater {

	public Ver141001_fx2388() {
		super(54, 55, "Users: unique login");
	}

	@Override
	protected void runUpdate() throws TechException {
		// MySQL cannot build a unique index while equal logins are already stored.
		addUniqueIndex("arch_users", "idx_au_login", "`login`");
	}
}
