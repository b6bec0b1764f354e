/*
 * Indexes arch_syslog by event_code, for databases at version 59.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 59 to 60: Syslog: index by event code.
 */
public class Ver141001_I24_5 extends BasicUpdater {

	public Ver141001_I24_5() {
		super(59, 60, "Syslog: index by event code");
	}

	@Override
	protected void runUpdate() throws TechException {
		// event_code is declared in Ver120.
		addIndex("arch_syslog", "idx_sl_code", "`event_code`");
	}
}
