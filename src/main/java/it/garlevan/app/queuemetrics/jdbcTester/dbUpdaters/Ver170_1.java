/*
 * Adds an email column of up to 200 characters to arch_users. It is NOT NULL with default '', so
 * existing users get an empty address.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 32 to 33: Users: e-mail address.
 */
public class Ver170_1 extends BasicUpdater {

	public Ver170_1() {
		super(32, 33, "Users: e-mail address");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("arch_users", "email", "VARCHAR(200) NOT NULL DEFAULT ''");
	}
}
