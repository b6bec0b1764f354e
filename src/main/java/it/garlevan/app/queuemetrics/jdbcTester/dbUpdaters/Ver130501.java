/*
 * Adds the agent-level indicator pairs to agaw_dati, each an INT value with a VARCHAR(10) alarm,
 * named like the agaw_runs ones minus the q_ prefix.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 44 to 45: AGAW: agent conversion and CPH indicators.
 */
public class Ver130501 extends BasicUpdater {

	public Ver130501() {
		super(44, 45, "AGAW: agent conversion and CPH indicators");
	}

	@Override
	protected void runUpdate() throws TechException {
		// A failure stops the remaining columns; IF NOT EXISTS lets a retry add only those still
		// missing.
		addColumn("agaw_dati", "qcph", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_dati", "qcph_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
		addColumn("agaw_dati", "qconv_p", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_dati", "qconv_p_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
		addColumn("agaw_dati", "conv_p", "INT NOT NULL DEFAULT 0");
		addColumn("agaw_dati", "conv_p_alarm", "VARCHAR(10) NOT NULL DEFAULT ''");
	}
}
