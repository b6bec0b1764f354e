/*
 * Adds the integer pwd_level column to arch_users with default 1. It then redefines password as
 * text of up to 255 characters, NOT NULL with default ''.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 73 to 74: Users: password level.
 */
public class Ver180113_encrpwd extends BasicUpdater {

	public Ver180113_encrpwd() {
		super(73, 74, "Users: password level");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("arch_users", "pwd_level", "INT NOT NULL DEFAULT 1");
		modifyColumn("arch_users", "password", "VARCHAR(255) NOT NULL DEFAULT ''");
	}
}
