/*
 * Creates qm_tasks and calls grantAdminKeys with three task keys, as the 17 to 18 step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 17 to 18: Tasks.
 */
public class Ver160S8 extends BasicUpdater {

	public Ver160S8() {
		super(17, 18, "Tasks");
	}

	@Override
	protected void runUpdate() throws TechException {
		// idx_qt_assigned starts with assigned_to, so it serves lookups by assignee, optionally
		// narrowed by task_status, but not lookups by task_status alone. tst_due and tst_done
		// start as NULL.
		createTable("qm_tasks",
			  "  `task_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `task_type` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `task_status` INT NOT NULL DEFAULT 0,"
			+ "  `assigned_to` INT NOT NULL DEFAULT 0,"
			+ "  `agent` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `message` TEXT NULL,"
			+ "  `notes` TEXT NULL,"
			+ "  `tst_due` DATETIME NULL DEFAULT NULL,"
			+ "  `tst_done` DATETIME NULL DEFAULT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`task_id`),"
			+ "  KEY `idx_qt_assigned` (`assigned_to`, `task_status`)");
		grantAdminKeys("TASKS", "TASKS_REP", "TASK_PUSH_TC");
	}
}
