/*
 * Creates qm_item_notes, where each note points at an item through an item_type text and an
 * integer item_id. It also has a nullable TEXT note_text and SYS_FIELDS.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 92 to 93: Item notes.
 */
public class Ver230610_tab_item_notes_6314 extends BasicUpdater {

	public Ver230610_tab_item_notes_6314() {
		super(92, 93, "Item notes");
	}

	@Override
	protected void runUpdate() throws TechException {
		// idx_in_item covers the type and id pair, which is how a note names its item.
		createTable("qm_item_notes",
			  "  `note_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `item_type` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `item_id` INT NOT NULL DEFAULT 0,"
			+ "  `note_text` TEXT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`note_id`),"
			+ "  KEY `idx_in_item` (`item_type`, `item_id`)");
	}
}
