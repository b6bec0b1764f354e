/*
 * Creates the three AGAW tables, for runs, per-agent data and logs, as the 5 to 6 step, then calls
 * grantAdminKeys with three keys. None of the three tables includes SYS_FIELDS. The tables are
 * created in code order, so a TechException from one call means the calls after it are never
 * reached.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 5 to 6: AGAW: runs, data and logs.
 */
public class Ver145 extends BasicUpdater {

	public Ver145() {
		super(5, 6, "AGAW: runs, data and logs");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Every fragment ends with a comma except the last KEY clause; a missing comma would merge
		// two definitions, and an extra one after the last would break the statement. run_status
		// starts as 'Q' and is indexed by idx_ar_status, so rows can be selected by status.
		createTable("agaw_runs",
			  "  `id_run` INT NOT NULL AUTO_INCREMENT,"
			+ "  `run_status` CHAR(1) NOT NULL DEFAULT 'Q',"
			+ "  `tst_start` DATETIME NULL DEFAULT NULL,"
			+ "  `tst_complete` DATETIME NULL DEFAULT NULL,"
			+ "  `queue` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `n_agents` INT NOT NULL DEFAULT 0,"
			+ "  `n_calls_taken` INT NOT NULL DEFAULT 0,"
			+ "  `n_calls_lost` INT NOT NULL DEFAULT 0,"
			+ "  `n_calls_ongoing` INT NOT NULL DEFAULT 0,"
			+ "  `pid_runner` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `cod_runner` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `query_ms` INT NOT NULL DEFAULT 0,"
			+ "  `insert_ms` INT NOT NULL DEFAULT 0,"
			+ "  `q_n_wait` INT NOT NULL DEFAULT 0,"
			+ "  `q_n_wait_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `q_max_wait_sec` INT NOT NULL DEFAULT 0,"
			+ "  `q_max_wait_sec_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `q_acl` INT NOT NULL DEFAULT 0,"
			+ "  `q_acl_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `q_sph` INT NOT NULL DEFAULT 0,"
			+ "  `q_sph_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `q_cph` INT NOT NULL DEFAULT 0,"
			+ "  `q_cph_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  PRIMARY KEY (`id_run`),"
			+ "  KEY `idx_ar_status` (`run_status`)");
		// id_run has the same name as the agaw_runs key but is a plain INT defaulting to 0, with
		// no index and no foreign key, so the database does not check the link.
		createTable("agaw_dati",
			  "  `id_dati` INT NOT NULL AUTO_INCREMENT,"
			+ "  `id_run` INT NOT NULL DEFAULT 0,"
			+ "  `agente` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `acl` INT NOT NULL DEFAULT 0,"
			+ "  `acl_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `sph` INT NOT NULL DEFAULT 0,"
			+ "  `sph_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `cph` INT NOT NULL DEFAULT 0,"
			+ "  `cph_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `n_calls` INT NOT NULL DEFAULT 0,"
			+ "  `n_calls_alarm` VARCHAR(10) NOT NULL DEFAULT '',"
			+ "  `logon_status` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `last_logon` DATETIME NULL DEFAULT NULL,"
			+ "  `logon_pcode` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  PRIMARY KEY (`id_dati`)");
		// tst_entry is NOT NULL and has no default, so each insert must supply it; level defaults
		// to 'I', and entries can be found by time through idx_al_tst.
		createTable("agaw_logs",
			  "  `id_logs` INT NOT NULL AUTO_INCREMENT,"
			+ "  `tst_entry` DATETIME NOT NULL,"
			+ "  `subsys` CHAR(3) NOT NULL DEFAULT '',"
			+ "  `entry` TEXT NULL,"
			+ "  `level` CHAR(1) NOT NULL DEFAULT 'I',"
			+ "  `user_id` INT NOT NULL DEFAULT 0,"
			+ "  PRIMARY KEY (`id_logs`),"
			+ "  KEY `idx_al_tst` (`tst_entry`)");
		grantAdminKeys("AGAW_ADM", "BATCH_ADM", "KEYUPDATE");
	}
}
