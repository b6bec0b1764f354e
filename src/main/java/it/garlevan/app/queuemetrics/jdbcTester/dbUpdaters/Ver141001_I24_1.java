/*
 * Clears negative logon counts and indexes users by class, for databases at version 55.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 55 to 56: Users: logon count default.
 */
public class Ver141001_I24_1 extends BasicUpdater {

	public Ver141001_I24_1() {
		super(55, 56, "Users: logon count default");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Turns any negative n_logon into 0; running it again changes nothing.
		sql("UPDATE arch_users SET n_logon = 0 WHERE n_logon < 0");
		addIndex("arch_users", "idx_au_classe", "`classe`");
	}
}
