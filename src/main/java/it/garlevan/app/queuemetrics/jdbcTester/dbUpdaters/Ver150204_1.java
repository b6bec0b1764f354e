/*
 * Makes nome_classe in arch_classes unique with one index, as the 61 to 62 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 61 to 62: Classes: unique name.
 */
public class Ver150204_1 extends BasicUpdater {

	public Ver150204_1() {
		super(61, 62, "Classes: unique name");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Class names that are already duplicated block this index in MySQL.
		addUniqueIndex("arch_classes", "idx_ac_nome", "`nome_classe`");
	}
}
