/*
 * Adds stanza_generata to qm_cases as text of up to 250 characters, NOT NULL with default '', so
 * existing cases start with an empty value.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 93 to 94: Cases: generated meeting room.
 */
public class Ver230625_stanza_generata_6333 extends BasicUpdater {

	public Ver230625_stanza_generata_6333() {
		super(93, 94, "Cases: generated meeting room");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("qm_cases", "stanza_generata", "VARCHAR(250) NOT NULL DEFAULT ''");
	}
}
