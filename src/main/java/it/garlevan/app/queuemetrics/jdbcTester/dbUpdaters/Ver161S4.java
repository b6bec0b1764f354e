/*
 * Creates qa_perftrack_rulegroups and calls grantAdminKeys with QA_PERF_RULES, as the 23 to 24
 * step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 23 to 24: QA performance tracking: rule groups.
 */
public class Ver161S4 extends BasicUpdater {

	public Ver161S4() {
		super(23, 24, "QA performance tracking: rule groups");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The next step creates qa_perftrack_rules, which has an indexed rg_id column with the
		// same name as this key.
		createTable("qa_perftrack_rulegroups",
			  "  `rg_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `rg_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `rg_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`rg_id`)");
		grantAdminKeys("QA_PERF_RULES");
	}
}
