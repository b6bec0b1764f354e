/*
 * Creates the pause_codes table, then calls grantAdminKeys with USR_PCODE, as the 3 to 4 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 3 to 4: Pause codes.
 */
public class Ver143b4 extends BasicUpdater {

	public Ver143b4() {
		super(3, 4, "Pause codes");
	}

	@Override
	protected void runUpdate() throws TechException {
		// SYS_FIELDS sits between a comma-ended fragment and the PRIMARY KEY clause, so it must
		// carry its own trailing comma.
		createTable("pause_codes",
			  "  `pcode_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `pcode` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `pcode_desc` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `is_payable` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`pcode_id`)");
		grantAdminKeys("USR_PCODE");
	}
}
