/*
 * Adds idx_ql_verb_time over verb and time_id to queue_log, as the 19 to 20 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 19 to 20: queue_log: index for the hot-desking look-back.
 */
public class Ver160_3_Index_ByHotdesking extends BasicUpdater {

	public Ver160_3_Index_ByHotdesking() {
		super(19, 20, "queue_log: index for the hot-desking look-back");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Column order matters: the index serves a verb filter combined with a time_id range, but
		// not time_id alone.
		addIndex("queue_log", "idx_ql_verb_time", "`verb`, `time_id`");
	}
}
