/*
 * Adds agent groups: a new table, a group_by reference on each agent, and the USR_AGROUPS key for
 * administrators.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 1 to 2: Agent groups.
 */
public class Ver140b1 extends BasicUpdater {

	public Ver140b1() {
		super(1, 2, "Agent groups");
	}

	@Override
	protected void runUpdate() throws TechException {
		createTable("agent_groups",
			  "  `group_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `group_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `group_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`group_id`)");
		addColumn("agenti_noti", "group_by", "INT NOT NULL DEFAULT 0");
		// An admin class with keys "USER AGENT" becomes "USER AGENT USR_AGROUPS". On a retry,
		// LOCATE finds " USR_AGROUPS " and changes nothing.
		grantAdminKeys("USR_AGROUPS");
	}
}
