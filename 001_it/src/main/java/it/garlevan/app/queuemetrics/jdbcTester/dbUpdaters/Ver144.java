package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 4 to 5: Call outcomes (call_status).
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
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`status_id`)");
		grantAdminKeys("USR_OUTCOME");
	}
}
