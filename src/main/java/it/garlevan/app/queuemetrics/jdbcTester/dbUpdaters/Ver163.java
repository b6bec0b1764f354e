/*
 * Creates qlog_opencalls without SYS_FIELDS, as the 31 to 32 step; each row holds a call_id with
 * its partition, queue, agent, caller, last verb and times.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 31 to 32: Open calls of the queue_log loader.
 */
public class Ver163 extends BasicUpdater {

	public Ver163() {
		super(31, 32, "Open calls of the queue_log loader");
	}

	@Override
	protected void runUpdate() throws TechException {
		// partition is a reserved word in MySQL, so its backticks are required here and in any
		// query that uses it. idx_qoc_call serves lookups by partition and call_id, and
		// idx_qoc_upd serves lookups by lastUpd.
		createTable("qlog_opencalls",
			  "  `oc_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `partition` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `call_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `queue` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `agent` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `caller` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `last_verb` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `tst_enter` DATETIME NULL DEFAULT NULL,"
			+ "  `lastUpd` DATETIME NULL DEFAULT NULL,"
			+ "  PRIMARY KEY (`oc_id`),"
			+ "  KEY `idx_qoc_call` (`partition`, `call_id`),"
			+ "  KEY `idx_qoc_upd` (`lastUpd`)");
	}
}
