/*
 * Creates three tables linked by integer ids: qm_clients; qm_cases, which points at a client
 * through client_id; and qm_case_interactions, which points at a case through case_id and at a
 * call through a call_id text. Clients and cases each have a security_key and a one-character
 * status defaulting to 'A'. Two key names then go to grantAdminKeys.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 87 to 88: Agent page: clients and cases.
 */
public class Ver230430_reactagentpage_6088 extends BasicUpdater {

	public Ver230430_reactagentpage_6088() {
		super(87, 88, "Agent page: clients and cases");
	}

	@Override
	protected void runUpdate() throws TechException {
		createTable("qm_clients",
			  "  `id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `name` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `contact` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `email` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `security_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `status` CHAR(1) NOT NULL DEFAULT 'A',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id`)");
		createTable("qm_cases",
			  "  `id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `client_id` INT NOT NULL DEFAULT 0,"
			+ "  `title` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `security_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `status` CHAR(1) NOT NULL DEFAULT 'A',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id`),"
			+ "  KEY `idx_qc_client` (`client_id`)");
		// Interactions carry two separate indexes, so lookups work both by case and by call id.
		createTable("qm_case_interactions",
			  "  `id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `case_id` INT NOT NULL DEFAULT 0,"
			+ "  `call_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id`),"
			+ "  KEY `idx_qci_case` (`case_id`),"
			+ "  KEY `idx_qci_call` (`call_id`)");
		grantAdminKeys("USR_CLIENTS_EDIT", "USR_CASES_EDIT");
	}
}
