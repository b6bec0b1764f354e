/*
 * Creates oq_notes, free text tied to an oq_calls row by oqc_id, as the 22 to 23 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 22 to 23: Outbound call notes.
 */
public class Ver161S3 extends BasicUpdater {

	public Ver161S3() {
		super(22, 23, "Outbound call notes");
	}

	@Override
	protected void runUpdate() throws TechException {
		// oqc_id has no index, so listing the notes of one call scans the table.
		createTable("oq_notes",
			  "  `oqn_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `oqc_id` INT NOT NULL DEFAULT 0,"
			+ "  `note_text` TEXT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`oqn_id`)");
	}
}
