/*
 * Creates qa_data and qa_comments, then calls grantAdminKeys with two keys, as the 11 to 12 step.
 * Each qa_data row holds one item_value together with its form, call, agent, queue, grader and
 * item.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 11 to 12: QA: graded data and comments.
 */
public class Ver160S2 extends BasicUpdater {

	public Ver160S2() {
		super(11, 12, "QA: graded data and comments");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Rows are looked up by call through idx_qd_call; call_id is a VARCHAR(200) string, not an
		// INT key.
		createTable("qa_data",
			  "  `qa_data_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `form_id` INT NOT NULL DEFAULT 0,"
			+ "  `call_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `agent` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `queue` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `grader_id` INT NOT NULL DEFAULT 0,"
			+ "  `item_id` INT NOT NULL DEFAULT 0,"
			+ "  `item_value` VARCHAR(250) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`qa_data_id`),"
			+ "  KEY `idx_qd_call` (`call_id`)");
		// qa_data_id has no index here, so finding the comments of one data row scans the table.
		createTable("qa_comments",
			  "  `comment_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `qa_data_id` INT NOT NULL DEFAULT 0,"
			+ "  `comment_text` TEXT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`comment_id`)");
		grantAdminKeys("QA_REPORT", "QA_CALREP");
	}
}
