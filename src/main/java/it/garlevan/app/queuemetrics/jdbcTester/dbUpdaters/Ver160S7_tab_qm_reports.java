/*
 * Creates qm_reports and calls grantAdminKeys with USR_REPORTS and SSAREPORT, as the 16 to 17
 * step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 16 to 17: Table qm_reports.
 */
public class Ver160S7_tab_qm_reports extends BasicUpdater {

	public Ver160S7_tab_qm_reports() {
		super(16, 17, "Table qm_reports");
	}

	@Override
	protected void runUpdate() throws TechException {
		// parameters is MEDIUMTEXT, which in MySQL holds up to 16,777,215 bytes, and it may be
		// NULL.
		createTable("qm_reports",
			  "  `item_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `title` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `parameters` MEDIUMTEXT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`item_id`)");
		grantAdminKeys("USR_REPORTS", "SSAREPORT");
	}
}
