/*
 * Creates user_prefs, with one row per preference: an auto-increment pref_id, an integer user_id,
 * a pref_key, a nullable TEXT pref_value, and the SYS_FIELDS columns.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 38 to 39: User preferences.
 */
public class Ver172_3_user_prefs extends BasicUpdater {

	public Ver172_3_user_prefs() {
		super(38, 39, "User preferences");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The unique key on user_id and pref_key rejects a second row with the same pair.
		createTable("user_prefs",
			  "  `pref_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `user_id` INT NOT NULL DEFAULT 0,"
			+ "  `pref_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `pref_value` TEXT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`pref_id`),"
			+ "  UNIQUE KEY `idx_up_user_key` (`user_id`, `pref_key`)");
	}
}
