/*
 * Adds the idx_sl_tst index on the tst_entry column of arch_syslog. The third addIndex argument is
 * the backtick-quoted column list, as in the two-column indexes of later steps.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 35 to 36: Syslog: index by time.
 */
public class Ver171_1 extends BasicUpdater {

	public Ver171_1() {
		super(35, 36, "Syslog: index by time");
	}

	@Override
	protected void runUpdate() throws TechException {
		addIndex("arch_syslog", "idx_sl_tst", "`tst_entry`");
	}
}
