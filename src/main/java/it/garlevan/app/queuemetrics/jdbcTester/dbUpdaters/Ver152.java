/*
 * Adds three columns to agenti_noti and calls grantAdminKeys with five MON_ keys, as the 8 to 9
 * step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 8 to 9: Agents: supervisor, VNC and IM addresses.
 */
public class Ver152 extends BasicUpdater {

	public Ver152() {
		super(8, 9, "Agents: supervisor, VNC and IM addresses");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Each column is NOT NULL with a default, so rows that already exist take 0 or '' when it
		// is added.
		addColumn("agenti_noti", "supervised_by", "INT NOT NULL DEFAULT 0");
		addColumn("agenti_noti", "vnc_url", "VARCHAR(250) NOT NULL DEFAULT ''");
		addColumn("agenti_noti", "xmpp_address", "VARCHAR(250) NOT NULL DEFAULT ''");
		grantAdminKeys("MON_VNC", "MON_IM", "MON_AUDIO", "MON_WHISPER", "MON_BARGE");
	}
}
