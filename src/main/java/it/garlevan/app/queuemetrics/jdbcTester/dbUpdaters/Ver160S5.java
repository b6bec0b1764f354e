/*
 * Creates record_tags, which links a call_id to a tag_id with a time and a note, as the 14 to 15
 * step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 14 to 15: Tags placed on calls and recordings.
 */
public class Ver160S5 extends BasicUpdater {

	public Ver160S5() {
		super(14, 15, "Tags placed on calls and recordings");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The tags of a call are found through idx_rt_call; tag_id has no foreign key, so the
		// database does not check it.
		createTable("record_tags",
			  "  `rtag_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `call_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `tag_id` INT NOT NULL DEFAULT 0,"
			+ "  `tst_tag` DATETIME NULL DEFAULT NULL,"
			+ "  `tag_note` VARCHAR(250) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`rtag_id`),"
			+ "  KEY `idx_rt_call` (`call_id`)");
	}
}
