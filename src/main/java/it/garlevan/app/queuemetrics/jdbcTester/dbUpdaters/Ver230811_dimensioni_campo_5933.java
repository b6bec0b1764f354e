/*
 * Redefines two key-list columns as nullable TEXT: chiavi in arch_classes and chiavi_utente in
 * arch_users.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 94 to 95: Larger security key lists.
 */
public class Ver230811_dimensioni_campo_5933 extends BasicUpdater {

	public Ver230811_dimensioni_campo_5933() {
		super(94, 95, "Larger security key lists");
	}

	@Override
	protected void runUpdate() throws TechException {
		modifyColumn("arch_classes", "chiavi", "TEXT NULL");
		// Both columns get the same definition, TEXT NULL, with no default.
		modifyColumn("arch_users", "chiavi_utente", "TEXT NULL");
	}
}
