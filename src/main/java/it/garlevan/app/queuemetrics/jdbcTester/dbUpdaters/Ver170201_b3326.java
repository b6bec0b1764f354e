/*
 * Adds four SIP columns to agenti_noti through BasicUpdater's addColumn. Each is NOT NULL with
 * default '', so rows present before the change hold '' instead of null.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 67 to 68: Agents: SIP settings for the webphone.
 */
public class Ver170201_b3326 extends BasicUpdater {

	public Ver170201_b3326() {
		super(67, 68, "Agents: SIP settings for the webphone");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("agenti_noti", "sip_login", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("agenti_noti", "sip_pwd", "VARCHAR(100) NOT NULL DEFAULT ''");
		addColumn("agenti_noti", "sip_realm", "VARCHAR(100) NOT NULL DEFAULT ''");
		// The URI column is sized at 250 characters; the other three are sized at 100.
		addColumn("agenti_noti", "sip_uri", "VARCHAR(250) NOT NULL DEFAULT ''");
	}
}
