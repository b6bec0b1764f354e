/*
 * Adds external_reference to agenti_noti as text of up to 200 characters, NOT NULL with default
 * '', so existing agents start with an empty reference.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 76 to 77: Agents: external reference.
 */
public class Ver180414_extrefs extends BasicUpdater {

	public Ver180414_extrefs() {
		super(76, 77, "Agents: external reference");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("agenti_noti", "external_reference", "VARCHAR(200) NOT NULL DEFAULT ''");
	}
}
