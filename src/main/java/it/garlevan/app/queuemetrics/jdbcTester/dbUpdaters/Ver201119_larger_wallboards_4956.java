/*
 * Redefines the as_json column of rt3_wallboards as LONGTEXT, still nullable. The step for
 * versions 69 to 70 added it as MEDIUMTEXT.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * DB version 83 to 84: Wallboards: larger JSON.
 */
public class Ver201119_larger_wallboards_4956 extends BasicUpdater {

	public Ver201119_larger_wallboards_4956() {
		super(83, 84, "Wallboards: larger JSON");
	}

	@Override
	protected void runUpdate() throws TechException {
		modifyColumn("rt3_wallboards", "as_json", "LONGTEXT NULL");
	}
}
