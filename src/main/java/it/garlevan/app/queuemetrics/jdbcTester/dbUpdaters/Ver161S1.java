/*
 * Creates oq_queues, where each row has a name, a description and a queue_id, as the 20 to 21
 * step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 20 to 21: Outbound queues.
 */
public class Ver161S1 extends BasicUpdater {

	public Ver161S1() {
		super(20, 21, "Outbound queues");
	}

	@Override
	protected void runUpdate() throws TechException {
		// queue_id defaults to 0 and has no index or unique key, so several outbound queues may
		// point at the same queue.
		createTable("oq_queues",
			  "  `oq_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `oq_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `queue_id` INT NOT NULL DEFAULT 0,"
			+ "  `oq_descr` VARCHAR(250) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`oq_id`)");
	}
}
