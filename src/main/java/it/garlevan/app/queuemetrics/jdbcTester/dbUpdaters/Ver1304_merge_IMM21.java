/*
 * Adds three indicator pairs to agaw_runs, each an INT value followed by a VARCHAR(10) alarm, for
 * databases at version 43.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 43 to 44: AGAW: queue conversion and CPH indicators.
 */
public class Ver1304_merge_IMM21 extends BasicUpdater {

	public Ver1304_merge_IMM21() {
		super(43, 44, "AGAW: queue conversion and CPH indicators");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Each addColumn records its column for checkSanity. If one fails, the later ones are
		// skipped, and a retry passes over the columns already added.
		addColumn("agaw_runs", "q_qcph", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_runs", "q_qcph_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
		addColumn("agaw_runs", "q_qconv_p", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_runs", "q_qconv_p_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
		addColumn("agaw_runs", "q_conv_p", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_runs", "q_conv_p_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
	}
}
