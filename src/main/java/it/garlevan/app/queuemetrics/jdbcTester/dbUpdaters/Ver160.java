/*
 * Creates the QA form tables as the 10 to 11 step: forms, their items and per-item attributes.
 * Each child table links to its parent by a plain indexed INT. grantAdminKeys then receives
 * USR_QAEDIT and QA_TRACK.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 10 to 11: QA: forms and form items.
 */
public class Ver160 extends BasicUpdater {

	public Ver160() {
		super(10, 11, "QA: forms and form items");
	}

	@Override
	protected void runUpdate() throws TechException {
		createTable("qa_forms",
			  "  `form_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `form_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `form_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`form_id`)");
		// form_id has idx_qfi_form but no foreign key, so the database does not check that an
		// item's form exists.
		createTable("qa_forms_items",
			  "  `item_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `form_id` INT NOT NULL DEFAULT 0,"
			+ "  `item_code` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `item_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `item_type` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `sort_order` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`item_id`),"
			+ "  KEY `idx_qfi_form` (`form_id`)");
		// Attributes are stored as key and value rows per item_id and are found through
		// idx_qfia_item.
		createTable("qa_forms_items_attr",
			  "  `attr_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `item_id` INT NOT NULL DEFAULT 0,"
			+ "  `attr_key` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `attr_value` VARCHAR(250) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`attr_id`),"
			+ "  KEY `idx_qfia_item` (`item_id`)");
		grantAdminKeys("USR_QAEDIT", "QA_TRACK");
	}
}
