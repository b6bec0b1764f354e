/*
 * Creates agaw_alarms as the 6 to 7 step, with at most one row per queue_id. Columns come in
 * pairs: an INT _visible flag defaulting to 0 and a VARCHAR(100) _alarm defaulting to ''. Most
 * measures appear both with and without the q_ prefix, but avgwait and maxwait appear only with
 * it.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 6 to 7: AGAW: alarms per queue.
 */
public class Ver150 extends BasicUpdater {

	public Ver150() {
		super(6, 7, "AGAW: alarms per queue");
	}

	@Override
	protected void runUpdate() throws TechException {
		// The UNIQUE KEY on queue_id allows one row per queue. Because queue_id defaults to 0, a
		// second insert that leaves it out also gets 0 and is rejected. Unlike the agaw_runs
		// table, this table includes SYS_FIELDS.
		createTable("agaw_alarms",
			  "  `id_alarm` INT NOT NULL AUTO_INCREMENT,"
			+ "  `queue_id` INT NOT NULL DEFAULT 0,"
			+ "  `q_qconv_p_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_qconv_p_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_conv_p_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_conv_p_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_acl_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_acl_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_wrap_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_wrap_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_avgwait_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_avgwait_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_maxwait_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_maxwait_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_n_calls_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_n_calls_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_cph_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_cph_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_qcph_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_qcph_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `q_sph_visible` INT NOT NULL DEFAULT 0,"
			+ "  `q_sph_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `qconv_p_visible` INT NOT NULL DEFAULT 0,"
			+ "  `qconv_p_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `conv_p_visible` INT NOT NULL DEFAULT 0,"
			+ "  `conv_p_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `acl_visible` INT NOT NULL DEFAULT 0,"
			+ "  `acl_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `wrap_visible` INT NOT NULL DEFAULT 0,"
			+ "  `wrap_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `n_calls_visible` INT NOT NULL DEFAULT 0,"
			+ "  `n_calls_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `cph_visible` INT NOT NULL DEFAULT 0,"
			+ "  `cph_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `qcph_visible` INT NOT NULL DEFAULT 0,"
			+ "  `qcph_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ "  `sph_visible` INT NOT NULL DEFAULT 0,"
			+ "  `sph_alarm` VARCHAR(100) NOT NULL DEFAULT '',"
			+ SYS_FIELDS
			+ "  PRIMARY KEY (`id_alarm`),"
			+ "  UNIQUE KEY `idx_aa_queue` (`queue_id`)");
	}
}
