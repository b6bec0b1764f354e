package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 4 to 5: Call outcomes (call_status): code, description, type and whether the outcome
 * counts as a contact, a sale and a ringed call (1) or not (0).
 */
public class Ver144 extends BasicUpdater {

	public Ver144() {
		super(4, 5, "Call outcomes (call_status)");
	}

	@Override
	protected void runUpdate() throws TechException {
		createTable("call_status",
			  "  `status_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `status_code` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `status_descr` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `status_type` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `is_contact` INT NOT NULL DEFAULT 0,"
			+ "  `is_sale` INT NOT NULL DEFAULT 0,"
			+ "  `is_ringed` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`status_id`)");
		grantAdminKeys("USR_OUTCOME");
	}
}
