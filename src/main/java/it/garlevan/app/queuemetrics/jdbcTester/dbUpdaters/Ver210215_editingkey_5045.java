/*
 * Adds editing_key to qm_reports as text of up to 100 characters, NOT NULL with default '', so
 * reports already stored get an empty key.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 85 to 86: Reports: editing key.
 */
public class Ver210215_editingkey_5045 extends BasicUpdater {

	public Ver210215_editingkey_5045() {
		super(85, 86, "Reports: editing key");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("qm_reports", "editing_key", "VARCHAR(100) NOT NULL DEFAULT ''");
	}
}
