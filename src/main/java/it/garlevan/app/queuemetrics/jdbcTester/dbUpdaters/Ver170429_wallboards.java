/*
 * Creates the rt3_wallboards table with an auto-increment integer key, text fields with empty
 * defaults, an is_public integer flag defaulting to 0, and the shared SYS_FIELDS columns.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 68 to 69: Wallboards.
 */
public class Ver170429_wallboards extends BasicUpdater {

	public Ver170429_wallboards() {
		super(68, 69, "Wallboards");
	}

	@Override
	protected void runUpdate() throws TechException {
		// SYS_FIELDS is spliced in directly before the key clause, so each column fragment must
		// keep its trailing comma.
		createTable("rt3_wallboards",
			  "  `wallboard_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `title` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `description` VARCHAR(1000) NOT NULL DEFAULT '',"
			+ "  `seckey` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `is_public` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`wallboard_id`)");
	}
}
