/*
 * Creates two tables. qm_report_pages is keyed by page_id and indexed by report_id;
 * qm_report_blocks is keyed by block_id and indexed by page_id, so pages are found per report and
 * blocks per page. Both carry visibility_key, sort_order, an is_deleted flag defaulting to 0, a
 * nullable TEXT parameters field, and SYS_FIELDS.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 80 to 81: Reports: pages and data block views.
 */
public class Ver201013_replace_old_data_blocks extends BasicUpdater {

	public Ver201013_replace_old_data_blocks() {
		super(80, 81, "Reports: pages and data block views");
	}

	@Override
	protected void runUpdate() throws TechException {
		// page_index and sort_order are separate integers, both defaulting to 0.
		createTable("qm_report_pages",
			  "  `page_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `report_id` INT NOT NULL DEFAULT 0,"
			+ "  `title` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `short_title` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `parameters` TEXT NULL,"
			+ "  `page_index` INT NOT NULL DEFAULT 0,"
			+ "  `sort_order` INT NOT NULL DEFAULT 0,"
			+ "  `is_deleted` INT NOT NULL DEFAULT 0,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`page_id`),"
			+ "  KEY `idx_rp_report` (`report_id`)");
		// Blocks hold several nullable TEXT fields with no default: parameters, query_params and
		// the three recipe columns. The integer fields other than block_id default to 0.
		createTable("qm_report_blocks",
			  "  `block_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `page_id` INT NOT NULL DEFAULT 0,"
			+ "  `do_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `dispatch_name` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `parameters` TEXT NULL,"
			+ "  `page_position` INT NOT NULL DEFAULT 0,"
			+ "  `records_per_page` INT NOT NULL DEFAULT 0,"
			+ "  `sort_by` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `sort_asc` INT NOT NULL DEFAULT 0,"
			+ "  `title` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `subtitle` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `short_code` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `query_params` TEXT NULL,"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `sort_order` INT NOT NULL DEFAULT 0,"
			+ "  `is_deleted` INT NOT NULL DEFAULT 0,"
			+ "  `graph_recipe` TEXT NULL,"
			+ "  `grouping_recipe` TEXT NULL,"
			+ "  `columns_recipe` TEXT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`block_id`),"
			+ "  KEY `idx_rb_page` (`page_id`)");
	}
}
