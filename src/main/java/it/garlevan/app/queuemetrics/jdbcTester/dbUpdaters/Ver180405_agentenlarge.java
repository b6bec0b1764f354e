/*
 * Redefines two agenti_noti columns through modifyColumn: nome_agente becomes VARCHAR(100) and
 * descr_agente becomes VARCHAR(250), both NOT NULL with default ''. The full definition is passed
 * each time, not only the new length.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 74 to 75: Agents: larger code and name.
 */
public class Ver180405_agentenlarge extends BasicUpdater {

	public Ver180405_agentenlarge() {
		super(74, 75, "Agents: larger code and name");
	}

	@Override
	protected void runUpdate() throws TechException {
		modifyColumn("agenti_noti", "nome_agente", "VARCHAR(100) NOT NULL DEFAULT ''");
		modifyColumn("agenti_noti", "descr_agente", "VARCHAR(250) NOT NULL DEFAULT ''");
	}
}
