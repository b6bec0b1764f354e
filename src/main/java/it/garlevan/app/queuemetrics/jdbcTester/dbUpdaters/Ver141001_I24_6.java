/*
 * Grants the realtime action keys to administrators and indexes agaw_alarms by modification time.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 60 to 61: Realtime actions keys.
 */
public class Ver141001_I24_6 extends BasicUpdater {

	public Ver141001_I24_6() {
		super(60, 61, "Realtime actions keys");
	}

	@Override
	protected void runUpdate() throws TechException {
		// One UPDATE per key, and each key is appended only when it is not already in the list.
		grantAdminKeys("RT_HANGUPCALL", "RT_TRANSFERCALL", "RT_REMOVEMEMBER", "RT_PAUSEAGENT", "RT_UNPAUSEAGENT", "RT_SENDTEXTAGENT");
		// sys_dt_modifica is one of the SYS_FIELDS audit columns.
		addIndex("agaw_alarms", "idx_aa_sys", "`sys_dt_modifica`");
	}
}
