/*
 * Creates broadcast_msg, with message time and text and the by_queue, by_id_supervisor and
 * by_id_location columns, then calls grantAdminKeys with BRO_MSG, as the 7 to 8 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 7 to 8: Broadcast messages.
 */
public class Ver151 extends BasicUpdater {

	public Ver151() {
		super(7, 8, "Broadcast messages");
	}

	@Override
	protected void runUpdate() throws TechException {
		// tst_msg and testo_msg may be NULL, and the by_ columns default to '' or 0, so a row can
		// be stored with none of them set.
		createTable("broadcast_msg",
			  "  `id_msg` INT NOT NULL AUTO_INCREMENT,"
			+ "  `tst_msg` DATETIME NULL DEFAULT NULL,"
			+ "  `testo_msg` TEXT NULL,"
			+ "  `by_queue` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `by_id_supervisor` INT NOT NULL DEFAULT 0,"
			+ "  `by_id_location` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id_msg`)");
		grantAdminKeys("BRO_MSG");
	}
}
