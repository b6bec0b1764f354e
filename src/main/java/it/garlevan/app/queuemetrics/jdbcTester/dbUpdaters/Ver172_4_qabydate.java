/*
 * Adds the nullable DATETIME column tst_graded to qa_data, then indexes it as idx_qd_tst.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 39 to 40: QA: grading date.
 */
public class Ver172_4_qabydate extends BasicUpdater {

	public Ver172_4_qabydate() {
		super(39, 40, "QA: grading date");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("qa_data", "tst_graded", "DATETIME NULL DEFAULT NULL");
		// The index call must come after addColumn, since it names the new column.
		addIndex("qa_data", "idx_qd_tst", "`tst_graded`");
	}
}
