/*
 * Creates two key/value tables with the same shape, dnis and ivr, and calls grantAdminKeys with
 * one key for each, as the 12 to 13 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 12 to 13: DNIS and IVR decoding.
 */
public class Ver160S3 extends BasicUpdater {

	public Ver160S3() {
		super(12, 13, "DNIS and IVR decoding");
	}

	@Override
	protected void runUpdate() throws TechException {
		// dnis_k has no index and no unique key, so the same key may be stored more than once.
		createTable("dnis",
			  "  `dnis_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `dnis_k` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `dnis_v` VARCHAR(200) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`dnis_id`)");
		createTable("ivr",
			  "  `ivr_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `ivr_k` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `ivr_v` VARCHAR(200) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`ivr_id`)");
		grantAdminKeys("USR_DNIS", "USR_IVR");
	}
}
