/*
 * Creates qm_customblocks with an auto-increment cb_id key, a name, a description, a MEDIUMTEXT
 * cb_code, a visibility_key, and SYS_FIELDS. It then passes USR_CUSTOMBLOCKS_EDIT to
 * grantAdminKeys.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 86 to 87: Custom blocks.
 */
public class Ver220720_customblocks_5739 extends BasicUpdater {

	public Ver220720_customblocks_5739() {
		super(86, 87, "Custom blocks");
	}

	@Override
	protected void runUpdate() throws TechException {
		// cb_code is the only nullable column in this table.
		createTable("qm_customblocks",
			  "  `cb_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `cb_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `cb_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `cb_code` MEDIUMTEXT NULL,"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`cb_id`)");
		grantAdminKeys("USR_CUSTOMBLOCKS_EDIT");
	}
}
