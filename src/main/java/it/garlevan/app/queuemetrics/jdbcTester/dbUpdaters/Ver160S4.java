/*
 * Creates call_features and call_tags, both tables of codes and descriptions, as the 13 to 14
 * step; grantAdminKeys then receives only USR_CALLTAG.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 13 to 14: Call features and call tags.
 */
public class Ver160S4 extends BasicUpdater {

	public Ver160S4() {
		super(13, 14, "Call features and call tags");
	}

	@Override
	protected void runUpdate() throws TechException {
		// ftr_code and tag_code are VARCHAR(20), so MySQL rejects or truncates longer codes,
		// depending on its SQL mode.
		createTable("call_features",
			  "  `ftr_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `ftr_code` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `ftr_descr` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`ftr_id`)");
		// record_tags, created in the next step, has a tag_id column with the same name as this
		// key but no foreign key to it.
		createTable("call_tags",
			  "  `tag_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `tag_code` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `tag_descr` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `tag_color` VARCHAR(20) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`tag_id`)");
		grantAdminKeys("USR_CALLTAG");
	}
}
