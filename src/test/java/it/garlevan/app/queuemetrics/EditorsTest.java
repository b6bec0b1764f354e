/*
 * Drives the paged configuration editors through /tpf and checks the outcome in the database, in
 * the returned HTML and in the real configuration.properties under src/main/webapp. A request to
 * edit names the editor in TPF_VERBO and passes an action in TPF_XPAR1: N starts a record and S
 * saves. D deletes, a numeric id opens that record, and DL:id deletes from a list. The editor
 * keeps the open record between requests of the session, so the order of the calls within a test
 * matters. The properties test rewrites the file and, in finally, writes back the original text
 * and resets PropsCache.
 */
package it.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.SQL;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The paged configuration editors and the two configuration.properties editors. */
class EditorsTest extends WebTestBase {

	static final Path CFG = Path.of("src/main/webapp/WEB-INF/configuration.properties");

	@BeforeAll
	static void schema() throws Exception {
		updatedDatabase();
	}

	/**
	 * Prepends the two control fields to the name/value pairs; edit("v", "S", "A", "1") posts
	 * TPF_VERBO=v, TPF_XPAR1=S, A=1. fields must hold an even count.
	 */
	private String edit(String verb, String par, String... fields) throws Exception {
		String[] a = new String[fields.length + 4];
		a[0] = "TPF_VERBO";
		a[1] = verb;
		a[2] = "TPF_XPAR1";
		a[3] = par;
		System.arraycopy(fields, 0, a, 4, fields.length);
		return post("/tpf", a);
	}

	private static String one(String q) throws Exception {
		try (Connection c = DriverManager.getConnection(JDBC)) {
			return SQL.selectScalare(c, q);
		}
	}

	@Test
	void skillIsCreatedListedEditedAndDeleted() throws Exception {
		logon("demoadmin", "demo");
		edit("qm_cfg2_skills_edit", "N");
		// An empty code is refused with "Invalid code".
		assertTrue(edit("qm_cfg2_skills_edit", "S", "TABSKILLS_sk_code", "", "TABSKILLS_sk_descr", "x")
				.contains("Invalid code"));
		// The code typed as SALES is stored in lower case, which is why the lookup below searches
		// for 'sales'.
		edit("qm_cfg2_skills_edit", "S", "TABSKILLS_sk_code", "SALES", "TABSKILLS_sk_descr", "Sales",
				"TABSKILLS_sk_sort_weight", "5");
		String id = one("SELECT skill_id FROM skills WHERE sk_code = 'sales'");
		// Each row of the list opens its editor through startTransaction with the row's id.
		assertTrue(get("/qm_cfg2_skills_list.do").contains("startTransaction('qm_cfg2_skills_edit', '" + id + "')"));
		assertTrue(edit("qm_cfg2_skills_edit", id).contains("VALUE=\"Sales\""));
		// Only the description is sent; the save applies to the record opened on the line above.
		edit("qm_cfg2_skills_edit", "S", "TABSKILLS_sk_descr", "Sales team");
		assertEquals("Sales team", one("SELECT sk_descr FROM skills WHERE skill_id = " + id));
		// The editor logs its saves in arch_syslog with arg1 set to the table name.
		assertEquals("4211", one("SELECT MAX(event_code) FROM arch_syslog WHERE arg1 = 'skills'"));
		edit("qm_cfg2_skills_edit", "D");
		assertEquals("0", one("SELECT COUNT(*) FROM skills"));

		edit("qm_cfg2_agents_edit", "N");
		edit("qm_cfg2_agents_edit", "S", "TABAGENTI_NOTI_nome_agente", "Agent/101");
		String ag = one("SELECT id_agente FROM agenti_noti WHERE nome_agente = 'Agent/101'");
		// The list filter goes through the _pt.query field; "t/10" matches Agent/101, while "x'y",
		// which holds a quote, returns a page without it.
		assertTrue(edit("qm_cfg2_agents_list", "", "TABAGENTI_NOTI__pt.query", "t/10").contains("Agent/101"));
		assertFalse(edit("qm_cfg2_agents_list", "", "TABAGENTI_NOTI__pt.query", "x'y").contains("Agent/101"));
		edit("qm_cfg2_agents_list", "DL:" + ag);
		assertEquals("0", one("SELECT COUNT(*) FROM agenti_noti"));
	}

	@Test
	void userAndQueueSavesAreRefused() throws Exception {
		logon("demoadmin", "demo");
		edit("qm_cfg2_users_edit", "N");
		// A new user may not reuse an existing login; the message comes back HTML-escaped, with
		// &#39; for the quotes.
		String dup = edit("qm_cfg2_users_edit", "S", "TABUSERS_login", "demoadmin", "TABUSERS_real_name", "X",
				"TABUSERS_password_new", "a", "TABUSERS_password_confirm", "a", "TABUSERS_classe", "1");
		assertTrue(dup.contains("The login &#39;demoadmin&#39; is already present."));
		String user = edit("qm_cfg2_users_edit", "S", "TABUSERS_login", "jdoe", "TABUSERS_password_new", "pw",
				"TABUSERS_password_confirm", "pw", "TABUSERS_abilitato", "1");
		// After saving, the page lists the class's keys, and the password is stored exactly as
		// typed.
		assertTrue(user.contains("<tr><td>USRADMIN</td><td>Edits users and classes</td></tr>"), user);
		assertEquals("pw", one("SELECT password FROM arch_users WHERE login = 'jdoe'"));
		edit("qm_cfg2_users_edit", one("SELECT user_id FROM arch_users WHERE login = 'jdoe'"));
		// Renaming an existing user to a login already taken is refused as well, while saving with
		// the user's own login goes through on the next line.
		assertTrue(edit("qm_cfg2_users_edit", "S", "TABUSERS_login", "demoadmin").contains("The login &#39;demoadmin&#39; is already present."));
		edit("qm_cfg2_users_edit", "S", "TABUSERS_login", "jdoe", "TABUSERS_real_name", "John");
		assertEquals("John", one("SELECT real_name FROM arch_users WHERE login = 'jdoe'"));

		edit("qm_cfg2_queues_edit", "N");
		// ">>3" is not a valid alarm value, so the save is refused.
		String bad = edit("qm_cfg2_queues_edit", "S", "TABCODE_POSSIBILI_nome_coda", "Sales",
				"TABCODE_POSSIBILI_composizione_coda", "q1", "TABCODE_POSSIBILI_sl_calls_y", ">>3");
		assertTrue(bad.contains("Invalid format for alarm"));
		// No N comes first, so this save continues the Sales record still open after the refused
		// save. " 10 " is stored as ">10", and the unknown spill-off agent Agent/9 is reported
		// back as invalid.
		String queue = edit("qm_cfg2_queues_edit", "S", "TABCODE_POSSIBILI_sl_calls_y", " 10 ", "TABCODE_POSSIBILI_agenti_spilloff_1", "Agent/9");
		assertEquals(">10", one("SELECT sl_calls_y FROM code_possibili WHERE nome_coda = 'Sales'"));
		assertTrue(queue.contains("<td>agenti_spilloff_1_invalid</td><td>Agent/9</td>"), queue);
		edit("qm_cfg2_queues_edit", "N");
		edit("qm_cfg2_queues_edit", "S", "TABCODE_POSSIBILI_nome_coda", "Empty", "TABCODE_POSSIBILI_composizione_coda", "q2");
		// The queue saved with no agents must list without the R(1) text.
		assertFalse(get("/qm_cfg2_queues_list.do").contains("R(1)"), "a queue with no agents lists blank");
	}

	@Test
	void exportShowsOnlyItsReportCronJobs() throws Exception {
		logon("demoadmin", "demo");
		sql("INSERT INTO export_reports (id, name) VALUES (1, 'Daily'), (2, 'Weekly')");
		// Report 1 has a REPORTS job, and job_id 2 belongs only to a BACKUP job.
		sql("INSERT INTO cron_jobs (cron_id, job_type, job_id) VALUES (10, 'REPORTS', 1), (11, 'BACKUP', 2)");
		get("/qm_cfg2_reports_export_list.do");
		// Report 2's cron table has only its header, since its one matching job_id is of another
		// type.
		String p = edit("qm_cfg2_reports_export_edit", "2");
		assertTrue(p.contains("<table id=\"cronJobs\"><tr><th>cron_id</th><th>job_id</th></tr>\n</table>"), p);
		assertTrue(edit("qm_cfg2_reports_export_edit", "1").contains("<tr><td>10</td><td>1</td></tr>"));
	}

	@Test
	void propertyEditorsSaveAndRefuse() throws Exception {
		// The original text is kept so that finally can restore the file whatever the outcome.
		String original = Files.readString(CFG, StandardCharsets.UTF_8);
		try {
			logon("demoadmin", "demo");
			// A file with an invalid line is refused, the file is left untouched, and the typed
			// text comes back in the editor.
			String refused = edit("qm_props_editor", "S", "ED_text", original + "my.key=1\nbad line\n");
			assertTrue(refused.contains("Invalid line") && refused.contains("my.key=1"), "the text typed stays in the editor");
			assertFalse(Files.readString(CFG).contains("bad line"));
			edit("qm_props_editor", "S", "ED_text", original + "pwd.minAllowedLevel=1\n");
			assertTrue(Files.readString(CFG).endsWith("pwd.minAllowedLevel=1\n"));

			// The wizard page carries the current optilock in a hidden field; the regex captures
			// its digits so the save sends that value.
			Matcher m = Pattern.compile("NAME=\"CONFIG_CONFIGOPTILOCK\"\\s+ID=\"CONFIG_CONFIGOPTILOCK\"\\s+VALUE=\"(\\d+)\"")
					.matcher(get("/qm_props_editor_wizard.do"));
			assertTrue(m.find());
			// Field name/value pairs; the last value, for pwd.defaultLevel, is changed between the
			// saves below.
			String[] items = { "CONFIG_CONFIGOPTILOCK", m.group(1), "item_default_language", "en",
					"item_default_country", "US", "item_default_forceDefaultLanguage", "false",
					"item_default_selectedTheme", "default", "item_default_viewTechInfo", "true",
					"item_pwd_minAllowedLevel", "1", "item_sso_driver", "", "item_url_rss", "http://127.0.0.1:8080",
					"item_pwd_defaultLevel", "5" };
			// A default level of 5 is refused with a message naming the key, while 2 is accepted.
			assertTrue(edit("qm_props_editor_wizard", "S", items).contains("Invalid value for key pwd.defaultLevel"));
			items[items.length - 1] = "2";
			// An accepted save returns the page with cfgComment and appends the new value at the
			// end of the file.
			assertTrue(edit("qm_props_editor_wizard", "S", items).contains("id=\"cfgComment\""));
			assertTrue(Files.readString(CFG).endsWith("pwd.defaultLevel=2\n"));
			// The same optilock is sent again after a successful save, so the save is refused as
			// "Wrong optilock".
			items[items.length - 1] = "1";
			assertTrue(edit("qm_props_editor_wizard", "S", items).contains("Wrong optilock"));
		} finally {
			Files.writeString(CFG, original, StandardCharsets.UTF_8);
			// The cache is reset after the restore so that later tests do not see values read from
			// the edited file.
			PropsCache.getInstance().reset();
		}
	}
}
