/*
 * Adds locations: a new table, a location reference on each agent, and the USR_LOCATION key for
 * administrators.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 2 to 3: Locations.
 */
public class Ver140b2 extends BasicUpdater {

	public Ver140b2() {
		super(2, 3, "Locations");
	}

	@Override
	protected void runUpdate() throws TechException {
		createTable("locations",
			  "  `id_location` INT NOT NULL AUTO_INCREMENT,"
			+ "  `loc_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `loc_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id_location`)");
		// Existing agents get 0.
		addColumn("agenti_noti", "location", "INT NOT NULL DEFAULT 0");
		// The LOCATE check in grantAdminKeys keeps the key from being appended twice on a retry.
		grantAdminKeys("USR_LOCATION");
	}
}
