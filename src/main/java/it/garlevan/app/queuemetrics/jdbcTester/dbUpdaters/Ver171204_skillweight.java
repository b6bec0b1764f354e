/*
 * Adds the integer sk_sort_weight column to skills. Its NOT NULL DEFAULT 0 gives every existing
 * skill the same weight of 0.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 72 to 73: Skills: sort weight.
 */
public class Ver171204_skillweight extends BasicUpdater {

	public Ver171204_skillweight() {
		super(72, 73, "Skills: sort weight");
	}

	@Override
	protected void runUpdate() throws TechException {
		addColumn("skills", "sk_sort_weight", "INT NOT NULL DEFAULT 0");
	}
}
