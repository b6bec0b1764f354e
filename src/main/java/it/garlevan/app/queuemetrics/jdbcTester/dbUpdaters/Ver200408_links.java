/*
 * Adds two composite indexes to record_links, which the step for versions 78 to 79 creates: one on
 * the source type and id, and one on the destination type and id.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 79 to 80: Links: lookup indexes.
 */
public class Ver200408_links extends BasicUpdater {

	public Ver200408_links() {
		super(79, 80, "Links: lookup indexes");
	}

	@Override
	protected void runUpdate() throws TechException {
		addIndex("record_links", "idx_rl_src", "`src_type`, `src_id`");
		addIndex("record_links", "idx_rl_dst", "`dst_type`, `dst_id`");
	}
}
