/*
 * Creates qm_cbts, with name, description and URL columns, and calls grantAdminKeys with USR_CBTS,
 * as the 27 to 28 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 27 to 28: Coaching and training (CBT) items.
 */
public class Ver161S8 extends BasicUpdater {

	public Ver161S8() {
		super(27, 28, "Coaching and training (CBT) items");
	}

	@Override
	protected void runUpdate() throws TechException {
		// cbt_url is VARCHAR(250), so URLs longer than 250 characters do not fit.
		createTable("qm_cbts",
			  "  `cbt_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `cbt_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `cbt_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `cbt_url` VARCHAR(250) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`cbt_id`)");
		grantAdminKeys("USR_CBTS");
	}
}
