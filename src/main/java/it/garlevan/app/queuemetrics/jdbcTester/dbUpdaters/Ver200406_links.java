/*
 * Creates record_links, where each row pairs a source with a destination. Each side is given as a
 * type text of up to 20 characters and an id text of up to 200, and link_id is the auto-increment
 * key.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 78 to 79: Links between records.
 */
public class Ver200406_links extends BasicUpdater {

	public Ver200406_links() {
		super(78, 79, "Links between records");
	}

	@Override
	protected void runUpdate() throws TechException {
		createTable("record_links",
			  "  `link_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `src_type` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `src_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `dst_type` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `dst_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`link_id`)");
	}
}
