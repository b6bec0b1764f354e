/*
 * Builds the base schema of an empty database and seeds it with the version row, the
 * administrators' and agents' classes and one demo administrator. Each createTable records its
 * table so checkSanity can confirm it exists. The INSERTs are plain statements and are not
 * recorded. The updater runs on version 0, which is what getDBVersion returns when dbversion is
 * missing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 0 to 1: Base schema: dbversion, users, classes, syslog, queues, agents, queue_log.
 */
public class Ver120 extends BasicUpdater {

	public Ver120() {
		super(0, 1, "Base schema: dbversion, users, classes, syslog, queues, agents, queue_log");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Created first so its row can be inserted straight away; version_id is the primary key.
		createTable("dbversion",
			  "  `version_id` INT NOT NULL DEFAULT 0,"
			+ "  PRIMARY KEY (`version_id`)");
		// A single row starting at 0. getDBVersion reads it with LIMIT 1, and setDBVersion's
		// UPDATE has no WHERE, so the version can only be stored if this row exists.
		sql("INSERT INTO dbversion (version_id) VALUES (?)", 0);
		// chiavi is the class's space-separated key list. SYS_FIELDS adds the audit and
		// optimistic-lock columns.
		createTable("arch_classes",
			  "  `id_classe` INT NOT NULL AUTO_INCREMENT,"
			+ "  `nome_classe` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `des_classe` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `chiavi` VARCHAR(2000) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id_classe`)");
		// classe holds an arch_classes.id_classe value, with no foreign key declared.
		// chiavi_utente holds one user's extra keys in the same space-separated form.
		createTable("arch_users",
			  "  `user_id` INT NOT NULL AUTO_INCREMENT,"
			+ "  `login` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `password` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `real_name` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `abilitato` INT NOT NULL DEFAULT 1,"
			+ "  `classe` INT NOT NULL DEFAULT 0,"
			+ "  `chiavi_utente` VARCHAR(2000) NOT NULL DEFAULT '',"
			+ "  `masterkey` INT NOT NULL DEFAULT 0,"
			+ "  `n_logon` INT NOT NULL DEFAULT 0,"
			+ "  `ultimo_logon` DATETIME NULL DEFAULT NULL,"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`user_id`)");
		// The explicit id is ADMIN_CLASS_ID, the row that grantAdminKeys updates. Its keys are
		// single-space separated, the form grantAdminKeys' LOCATE check relies on.
		sql("INSERT INTO arch_classes (id_classe, nome_classe, des_classe, chiavi, sys_dt_creazione) VALUES (?, ?, ?, ?, NOW())", ADMIN_CLASS_ID, "ADMIN", "Administrators", "USER AGENT VISITOR USRADMIN USR_QUEUE USR_AGENT USR_SYSLOG USR_MYSQL USR_DIAGNOSTICS EDIT_CFG REALTIME RTLIVE");
		// The agents' class: the synchronizer gives new agents' users class 4.
		sql("INSERT INTO arch_classes (id_classe, nome_classe, des_classe, chiavi, sys_dt_creazione) VALUES (?, ?, ?, ?, NOW())", 4, "AGENTS", "Agents", "AGENT");
		// classe is ADMIN_CLASS_ID, so this user gets every key granted to the admin class by
		// later updaters.
		sql("INSERT INTO arch_users (login, password, real_name, abilitato, classe, sys_dt_creazione) VALUES (?, ?, ?, ?, ?, NOW())", "demoadmin", "demo", "Demo administrator", 1, ADMIN_CLASS_ID);
		createTable("arch_syslog",
			  "  `id_syslog` INT NOT NULL AUTO_INCREMENT,"
			+ "  `tst_entry` DATETIME NOT NULL,"
			+ "  `user_id` INT NOT NULL DEFAULT 0,"
			+ "  `login` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `ip_address` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `event_code` INT NOT NULL DEFAULT 0,"
			+ "  `arg1` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `arg2` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `arg3` VARCHAR(250) NOT NULL DEFAULT '',"
			+ "  `info` TEXT NULL,"
			+ "  PRIMARY KEY (`id_syslog`)");
		createTable("code_possibili",
			  "  `id_coda` INT NOT NULL AUTO_INCREMENT,"
			+ "  `nome_coda` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `composizione_coda` VARCHAR(2000) NOT NULL DEFAULT '',"
			+ "  `agenti_membri` VARCHAR(2000) NOT NULL DEFAULT '',"
			+ "  `agenti_spilloff_1` VARCHAR(2000) NOT NULL DEFAULT '',"
			+ "  `agenti_spilloff_2` VARCHAR(2000) NOT NULL DEFAULT '',"
			+ "  `wrapuptime` INT NOT NULL DEFAULT 0,"
			+ "  `announcement_duration` INT NOT NULL DEFAULT 0,"
			+ "  `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id_coda`)");
		createTable("agenti_noti",
			  "  `id_agente` INT NOT NULL AUTO_INCREMENT,"
			+ "  `nome_agente` VARCHAR(50) NOT NULL DEFAULT '',"
			+ "  `descr_agente` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `current_terminal` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id_agente`)");
		// unique_row_count keeps otherwise equal rows distinct. The inline index is not recorded,
		// so checkSanity only checks that the table exists.
		createTable("queue_log",
			  "  `partition` VARCHAR(20) NOT NULL DEFAULT '',"
			+ "  `time_id` INT UNSIGNED NOT NULL DEFAULT 0,"
			+ "  `call_id` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `queue` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `agent` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `verb` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `data1` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `data2` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `data3` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `data4` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `data5` VARCHAR(200) NOT NULL DEFAULT '',"
			+ "  `unique_row_count` INT UNSIGNED NOT NULL AUTO_INCREMENT,"
			+ "  PRIMARY KEY (`unique_row_count`),"
			+ "  KEY `idx_ql_part_time` (`partition`, `time_id`)");
	}
}
