/*
 * Checks the database updater and the routing of the start pages. It covers which destination
 * qm_start gives on an empty, an updated and an approved database, and how logon and logoff change
 * the licence page. It also checks that pages and verbs reached without logon or key route to the
 * licence destination with a message naming the key. Each test rebuilds the database itself.
 */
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

/** The schema updater, the start routing, the logon, the log-on check and keys of the verbs, and the licence page. */
class StartTest extends WebTestBase {

	@Test
	void updaterBuildsTheSchemaOnceAndStartRoutes() throws Exception {
		emptyDatabase();
		// With no tables at all, start routes to the database test page.
		assertTrue(get("/qm_start.do").contains("id=\"dest-DBTEST\""));

		dbUpdater du = new dbUpdater();
		du.setJdbcUri(JDBC);
		LTable first = du.doUpdate();
		// The first run applies every update of the suite, one result row each.
		assertEquals(dbUpdater.getUpdateSuite().size(), first.numRows());
		try (Connection c = DriverManager.getConnection(JDBC)) {
			// dbversion then holds the highest update version.
			assertEquals(Integer.toString(dbUpdater.getMaximumUpdateVersion()),
					SQL.selectScalare(c, "SELECT version_id FROM dbversion LIMIT 1"));
		}
		dbUpdater again = new dbUpdater();
		again.setJdbcUri(JDBC);
		// A second updater on the same schema finds nothing left to apply.
		assertEquals(0, again.doUpdate().numRows());

		// With a schema but no approval, start routes to the licence destination.
		assertTrue(get("/qm_start.do").contains("id=\"dest-LICENZA\""));
		// An approval in the test database reaches the expiry check, which no key passes.
		sql("UPDATE dbversion SET lic_approved = 'IAmQmLive'");
		// SYS_LIC_scad hands qm_start2 an expiry date to check.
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
		// The page shows the password as [PASS], not its value.
		assertTrue(lic.contains("password=[PASS]") && lic.contains("id=\"userInfo\""));

		assertTrue(get("/qm_logoff.do").contains("id=\"dest-LICENZA\""));
		// After logoff the session no longer carries user info.
		assertFalse(get("/qm_licence.do").contains("id=\"userInfo\""));

		get("/qm_start.do");
		// LOGON_language it_IT gives Italian labels.
		assertTrue(post("/tpf", "TPF_VERBO", "qm_logon", "LOGON_login", "demoadmin", "LOGON_password", "demo",
				"LOGON_language", "it_IT").contains("Pagina iniziale"));
	}

	@Test
	void withoutLogonOrKeyTheStartRoutingAnswers() throws Exception {
		updatedDatabase();
		// Without a session each of these pages, and the SSO entry, routes to the licence
		// destination.
		for (String p : new String[] { "/qm_props_editor.do", "/qm_wab2.do", "/qm_start.jsp", "/qm/realtime_mgr_view.jsp", "/sso?driver=google" }) {
			assertTrue(get(p).contains("id=\"dest-LICENZA\""), p);
		}
		// agent1 goes into class 4, which the loop below expects to lack every listed key.
		sql("INSERT INTO arch_users (login, password, real_name, classe, sys_dt_creazione) VALUES ('agent1', 'pw', 'Agent', 4, NOW())");
		logon("agent1", "pw");
		// the verb map's keys, and the cache page's own check (its NOAUTH destination)
		for (String vk : new String[] { "qm_props_editor EDIT_CFG", "qm_agaw_admin AGAW_ADM", "qm_realtime_live RTLIVE", "dbtest_cache USR_DIAGNOSTICS" }) {
			// Each entry is a verb and the key it needs, separated by a space.
			String[] v = vk.split(" ");
			String p = get("/" + v[0] + ".do");
			// The message reads either needs the key or needs the security key, so the regex
			// allows both.
			assertTrue(p.contains("id=\"dest-LICENZA\"") && p.matches("(?s).*needs the (security )?key " + v[1] + ".*"), p);
		}
	}
}
