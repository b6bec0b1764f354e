package it.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** The schema updater, the start routing, the logon and the licence page. */
class StartTest extends WebTestBase {

	@Test
	void updaterBuildsTheSchemaOnceAndStartRoutes() throws Exception {
		emptyDatabase();
		assertTrue(get("/qm_start.do").contains("id=\"dest-DBTEST\""));

		dbUpdater du = new dbUpdater();
		du.setJdbcUri(JDBC);
		LTable first = du.doUpdate();
		assertEquals(dbUpdater.getUpdateSuite().size(), first.numRows());
		try (Connection c = DriverManager.getConnection(JDBC)) {
			assertEquals(Integer.toString(dbUpdater.getMaximumUpdateVersion()),
					SQL.selectScalare(c, "SELECT version_id FROM dbversion LIMIT 1"));
		}
		dbUpdater again = new dbUpdater();
		again.setJdbcUri(JDBC);
		assertEquals(0, again.doUpdate().numRows());

		assertTrue(get("/qm_start.do").contains("id=\"dest-LICENZA\""));
		// An approval in the test database reaches the expiry check, which no key passes.
		sql("UPDATE dbversion SET lic_approved = 'IAmQmLive'");
		assertTrue(get("/qm_start2.do?SYS_LIC_scad=2099-12-31").contains("id=\"dest-EXPKEY\""));
	}

	@Test
	void logonAndLicencePage() throws Exception {
		updatedDatabase();
		String refused = logon("demoadmin", "wrong");
		assertTrue(refused.contains("id=\"pageErr\""));
		assertFalse(refused.contains("id=\"welcome\""));

		String home = logon("demoadmin", "demo");
		assertTrue(home.contains("id=\"welcome\""));

		String lic = get("/qm_licence.do");
		assertTrue(lic.contains("Java Time:") && lic.contains("MySQL Time:"));
		assertTrue(lic.contains("password=[PASS]") && lic.contains("id=\"userInfo\""));

		get("/qm_logoff.do");
		assertFalse(get("/qm_licence.do").contains("id=\"userInfo\""));
	}
}
