/*
 * Adds default_server to agenti_noti, for databases at version 47.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 47 to 48: Agents: default PBX server.
 */
public class Ver130806_IMM22_1 extends BasicUpdater {

	public Ver130806_IMM22_1() {
		super(47, 48, "Agents: default PBX server");
	}

	@Override
	protected void runUpdate() throws TechException {
		// Existing agents get ''. Ver1403_def_agserver later indexes this column.
		addColumn("agenti_noti", "default_server", "VARCHAR(100) NOT NULL DEFAULT ''");
	}
}
