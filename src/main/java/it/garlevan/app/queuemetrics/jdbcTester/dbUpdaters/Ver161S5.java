/*
 * Creates qa_perftrack_rules, where each row holds an expression and an integer weight under an
 * rg_id, as the 24 to 25 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 24 to 25: QA performance tracking: rules.
 */
public class Ver161S5 extends BasicUpdater {

	public Ver161S5() {
		super(24, 25, "QA performance tracking: rules");
	}

	@Override
	protected void runUpdate() throws TechException {
		// rg_id is indexed through idx_qpr_rg but has no foreign key, so the database does not
		// check that the group exists.
		createTable("qa_perftrack_rules",
			  "  `rule_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `rg_id` INT NOT NULL DEFAULT 0,"
			+ "  `rule_expr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `rule_weight` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`rule_id`),"
			+ "  KEY `idx_qpr_rg` (`rg_id`)");
	}
}
