/*
 * Creates the skills table and calls grantAdminKeys with USR_SKILLS, as the 62 to 63 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 62 to 63: Skills.
 */
public class Ver150209_newtab_skills extends BasicUpdater {

	public Ver150209_newtab_skills() {
		super(62, 63, "Skills");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The 63 to 64 step adds key_visible and an index on sk_code to this table, so both rely
		// on it existing.
		createTable("skills",
			  "  `skill_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `sk_code` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `sk_descr` VARCHAR(200) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`skill_id`)");
		grantAdminKeys("USR_SKILLS");
	}
}
