/*
 * Adds the integer sip_autoanswer column to agenti_noti, next to the SIP columns added by the step
 * for versions 67 to 68. Default 0 applies to existing agents.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 84 to 85: Agents: webphone auto-answer.
 */
public class Ver201222_autoanswer_4955 extends BasicUpdater {

	public Ver201222_autoanswer_4955() {
		super(84, 85, "Agents: webphone auto-answer");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("agenti_noti", "sip_autoanswer", "INT NOT NULL DEFAULT 0");
	}
}
