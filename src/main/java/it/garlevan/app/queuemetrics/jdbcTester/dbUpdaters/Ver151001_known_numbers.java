/*
 * Creates known_numbers, with number, name and group columns, then calls grantAdminKeys with
 * USR_KNUMBERS, as the 64 to 65 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 64 to 65: Known numbers.
 */
public class Ver151001_known_numbers extends BasicUpdater {

	public Ver151001_known_numbers() {
		super(64, 65, "Known numbers");
	}

	@Override
	protected void runUpdate() throws TechException {
		// kn_number gets no index here; the 65 to 66 step adds idx_kn_number.
		createTable("known_numbers",
			  "  `kn_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `kn_number` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `kn_name` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `kn_group` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`kn_id`)");
		grantAdminKeys("USR_KNUMBERS");
	}
}
