/*
 * Creates qm_queries and calls grantAdminKeys with SQUERY_ADD and SQUERY_FORALL, as the 28 to 29
 * step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 28 to 29: Saved queries.
 */
public class Ver161S9 extends BasicUpdater {

	public Ver161S9() {
		super(28, 29, "Saved queries");
	}

	@Override
	protected void runUpdate() throws TechException {
		// report_type defaults to 'rep', three characters within its VARCHAR(5); recipe is TEXT
		// and may be NULL.
		createTable("qm_queries",
			  "  `query_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `query_name` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `recipe` TEXT NULL,"
			+ "  `target_id` INT NOT NULL DEFAULT 0,"
			+ "  `security_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `report_type` VARCHAR(5) NOT NULL DEFAULT 'rep',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`query_id`)");
		grantAdminKeys("SQUERY_ADD", "SQUERY_FORALL");
	}
}
