/*
 * Extends skills, which is created in the 62 to 63 step, with a key_visible column and an index on
 * sk_code.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 63 to 64: Skills: visibility key.
 */
public class Ver150209_sqs extends BasicUpdater {

	public Ver150209_sqs() {
		super(63, 64, "Skills: visibility key");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Rows that already exist take the column default.
		addColumn("skills", "key_visible", "VARCHAR(100) NOT NULL DEFAULT ''");
		addIndex("skills", "idx_sk_code", "`sk_code`");
	}
}
