/*
 * Adds aliases, a text column of up to 1000 characters, to agenti_noti. NOT NULL DEFAULT '' leaves
 * existing agents with an empty value.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 36 to 37: Agents: aliases.
 */
public class Ver172_1_aliases extends BasicUpdater {

	public Ver172_1_aliases() {
		super(36, 37, "Agents: aliases");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("agenti_noti", "aliases", "VARCHAR(1000) NOT NULL DEFAULT ''");
	}
}
