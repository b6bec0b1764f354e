/*
 * Creates prl_notes, which holds timestamped text notes per agent, and calls grantAdminKeys with
 * PAYROLL, as the 18 to 19 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 18 to 19: Payroll notes.
 */
public class Ver160S9 extends BasicUpdater {

	public Ver160S9() {
		super(18, 19, "Payroll notes");
	}

	@Override
	protected void runUpdate() throws TechException {
		// agent is a VARCHAR(100) with no index, so finding the notes of one agent scans the
		// table.
		createTable("prl_notes",
			  "  `note_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `agent` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `tst_note` DATETIME NULL DEFAULT NULL,"
			+ "  `note_text` TEXT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`note_id`)");
		grantAdminKeys("PAYROLL");
	}
}
