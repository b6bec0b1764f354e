/*
 * Checks the AGAW admin pages, log viewer, agent client and RSS feed, key install, tryRunner and
 * QueueRunner on one dataset written by data(). The dataset holds a Sales queue with two agents, a
 * complete run 7, an obsolete run 8, 120 log entries over three subsystems and two broadcasts.
 * Under OrderAnnotation the unannotated tests take JUnit's middle default order and run first.
 * runnerRefusesItsKey follows, then onePassOfTheRunner, which reuses the agaw.* system properties
 * set before it and closes run 7. Most checks read the database directly through scalar.
 */
package it.garlevan.app.queuemetrics.agaw;

import static org.junit.jupiter.api.Assertions.*;

import it.garlevan.app.queuemetrics.WebTestBase;
import it.garlevan.app.queuemetrics.agaw.classRunner.test.tryRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;

/** AGAW: admin pages, the agents' client and its RSS feed, the key install, the runner, tryRunner. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AgawTest extends WebTestBase {

	@BeforeAll
	static void data() throws Exception {
		updatedDatabase();
		sql("INSERT INTO locations (id_location, loc_name) VALUES (1, 'Rome')");
		// Ann's login equals her agent code agent/101, and pw1 is what the agent client sends as
		// AP.
		sql("INSERT INTO arch_users (user_id, login, password, real_name, abilitato, classe) VALUES (2, 'agent/101', 'pw1', 'Ann', 1, 0)");
		sql("INSERT INTO agenti_noti (nome_agente, descr_agente, location, supervised_by) VALUES ('agent/101', 'Ann', 1, 1), ('agent/102', 'Bob', 1, 1)");
		// Agent codes in agenti_membri are separated by |; id 1 is what agaw_alarms.queue_id
		// points to later.
		sql("INSERT INTO code_possibili (id_coda, nome_coda, composizione_coda, agenti_membri) VALUES (1, 'Sales', 'q-sales', 'agent/101|agent/102')");
		// Run 7 is complete (C) with 5 taken, 1 lost, 2 ongoing and 3 waiting; run 8 is in state
		// O, which the status page leaves out.
		sql("INSERT INTO agaw_runs (id_run, run_status, tst_start, tst_complete, queue, n_agents, n_calls_taken, n_calls_lost, n_calls_ongoing, q_n_wait, q_cph, q_conv_p) "
				+ "VALUES (7, 'C', NOW(), NOW(), 'q-sales', 2, 5, 1, 2, 3, 12, 25), (8, 'O', NOW(), NOW(), 'q-old', 0, 0, 0, 0, 0, 0, 0)");
		// cph_alarm r marks Ann's CPH of 10 as in alarm, rendered later as a span of class r.
		sql("INSERT INTO agaw_dati (id_run, agente, n_calls, cph, cph_alarm, logon_status) VALUES (7, 'agent/101', 4, 10, 'r', 'on')");
		// Entry i is i seconds old: 0-29 are adm, 30-69 cli and 70-119 ldr, so 30, 40 and 50 rows.
		for (int i = 0; i < 120; i++) {
			sql("INSERT INTO agaw_logs (tst_entry, subsys, entry, level) VALUES (NOW() - INTERVAL " + i + " SECOND, '"
					+ (i < 30 ? "adm" : i < 70 ? "cli" : "ldr") + "', 'entry " + i + "', 'I')");
		}
		// Only the q-sales broadcast should reach agents of Sales.
		sql("INSERT INTO broadcast_msg (tst_msg, testo_msg, by_queue, for_everyone) VALUES (NOW(), 'Meeting at 5', 'q-sales', 0), (NOW(), 'Other queue', 'q-other', 0)");
	}

	@Test
	void statusPageAndRunDetail() throws Exception {
		logon("demoadmin", "demo");
		String p = get("/qm_agaw_admin.do");
		assertTrue(p.contains("qm_agaw_rundetail.do?TPF_XPAR1=7"), p);
		assertFalse(p.contains("TPF_XPAR1=8"), "obsolete runs are not listed");
		// 11 sums the taken, lost, ongoing and waiting calls of run 7.
		assertTrue(p.contains("<td>11</td>"), "5 + 1 + 2 + 3 calls");
		// The pie counts one run per status.
		assertTrue(p.contains("\"Comp. (1)\"") && p.contains("\"Obs. (1)\"") && p.contains("jQuery.plot"), "the pie");
		String d = get("/qm_agaw_rundetail.do?TPF_XPAR1=7");
		assertTrue(d.contains("<td>agent/101</td>") && d.contains("<td>r</td>"), d);
		assertTrue(d.contains("<td>q_conv_p</td><td>25</td>"), d);
		// The Sales row shows taken, agents, lost and ongoing in that order: 5, 2, 1, 2.
		String r = post("/tpf", "TPF_VERBO", "qm_agaw_report", "TPF_XPAR1", "supervisor");
		assertTrue(r.contains("<tr><td>q-sales</td>\n<td>5</td><td>2</td><td>1</td><td>2</td>"), "the queue figures");
		// a queue that only the second agent has, after the shared one: listed with no gap row
		sql("INSERT INTO code_possibili (id_coda, nome_coda, composizione_coda, agenti_membri) VALUES (2, 'Tech', 'q-tech', 'agent/102')");
		sql("INSERT INTO agaw_runs (id_run, run_status, tst_start, tst_complete, queue) VALUES (9, 'C', NOW(), NOW(), 'q-tech')");
		r = post("/tpf", "TPF_VERBO", "qm_agaw_report", "TPF_XPAR1", "supervisor");
		// The Tech rows are removed before the assertion, so a failing check cannot leave them for
		// the runner tests.
		sql("DELETE FROM agaw_runs WHERE id_run = 9");
		sql("DELETE FROM code_possibili WHERE id_coda = 2");
		assertTrue(r.contains("<tr><td>q-tech</td>") && !r.contains("<tr><td></td>"), r);
	}

	@Test
	void logPagesAndFilters() throws Exception {
		logon("demoadmin", "demo");
		String[] range = { "AGAW_logDtInizio_data", "2000-01-01", "AGAW_logDtInizio_ora", "00:00", "AGAW_logDtFine_data", "2100-01-01", "AGAW_logDtFine_ora", "00:00" };
		// cat joins the verb parameters with the shared wide date range.
		String p = post("/tpf", cat(new String[] { "TPF_VERBO", "qm_agaw_showlogs", "TPF_XPAR1", "QALL" }, range));
		assertTrue(p.contains("1 / 3"), p);
		// N moves to the next page of the same search, which holds cli entries down to entry 30
		// but no ldr entry such as 70.
		p = get("/qm_agaw_showlogs.do?N");
		assertTrue(p.contains("2 / 3") && p.contains("entry 30<") && !p.contains("entry 70<"), "ldr first, then cli, then adm");
		p = post("/tpf", cat(new String[] { "TPF_VERBO", "qm_agaw_showlogs", "TPF_XPAR1", "QADM" }, range));
		// QADM keeps only the 30 adm entries, which fit on one page, entry 29 the oldest.
		assertTrue(p.contains("1 / 1") && p.contains("entry 29<") && !p.contains("<td>cli</td>"), p);
		// Dates only, no hours, bounding a day long before every entry.
		p = post("/tpf", "TPF_VERBO", "qm_agaw_showlogs", "TPF_XPAR1", "QALL", "AGAW_logDtInizio_data", "2000-01-01", "AGAW_logDtFine_data", "2000-01-02");
		assertFalse(p.contains("entry 0<"), "nothing in that range");
	}

	@Test
	void agentClientAndRss() throws Exception {
		// AU and AP are the agent's login and password.
		String p = get("/qm_agaw_facade_ajax.do?AU=agent/101&AP=pw1");
		assertTrue(p.contains("data-queue=\"q-sales\"") && p.contains("Meeting at 5") && !p.contains("Other queue"), p);
		assertTrue(p.contains("<span class='r'>10.0</span>") && p.contains("25%"), "agent CPH in alarm, queue conversion");
		assertFalse(p.contains("agawError"), p);
		p = get("/qm_agaw_facade_ajax.do?AU=agent/101&AP=wrong");
		assertTrue(p.contains("agawError") && !p.contains("data-queue") && !p.contains("Meeting"), p);
		// The refused call logged exactly one client abend; the accepted one logged none.
		assertEquals("1", scalar("SELECT COUNT(*) FROM agaw_logs WHERE subsys = 'cli' AND entry LIKE 'Client abend%'"));
		// The feed filters broadcasts by the user's queues, as the client does.
		String rss = get("/qm_rss_broadcasts.do?user=agent/101");
		assertTrue(rss.startsWith("<?xml") && rss.contains("<rss version=\"2.0\">"), rss);
		assertTrue(rss.contains("<title>Meeting at 5</title>") && !rss.contains("Other queue"), rss);
	}

	@Test
	void invalidKeyIsRefused() throws Exception {
		// Read before the attempt to prove the invalid key leaves the file untouched.
		String before = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/agaw.properties")));
		logon("demoadmin", "demo");
		String p = post("/tpf", "TPF_VERBO", "qm_agaw_keyupdate", "TPF_XPAR1", "", "KEY_value", "QMRUNNER-NX-1234");
		assertTrue(p.contains("<p id=\"keyStatus\">ERROR</p>") && p.contains("The activation key is not valid"), p);
		assertEquals(before, new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/agaw.properties"))));
	}

	@Test
	void tryRunnerRunsC1AndC2() throws Exception {
		// tryRunner reads its database and app directory from these system properties.
		System.setProperty("agaw.jdbc", JDBC);
		System.setProperty("agaw.qmInstance", "src/main/webapp");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures stdout; the finally restores it even when main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			tryRunner.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("Everything okay") && buf.toString().contains("C1: Lo gnu"), buf.toString());
		assertEquals("1", scalar("SELECT COUNT(*) FROM agaw_logs WHERE subsys = 'ldr' AND level = 'E' AND entry = 'Io sonoun erroraccio'"));
	}

	@Test
	@Order(Integer.MAX_VALUE - 1)
	void runnerRefusesItsKey() throws Exception {
		System.setProperty("agaw.user", "demoadmin");
		System.setProperty("agaw.password", "demo");
		System.setProperty("agaw.jdbc", JDBC);
		System.setProperty("agaw.qmInstance", "src/main/webapp");
		// One loop; after refusing the key the runner sleeps instead of running a pass.
		System.setProperty("agaw.nLoops", "1");
		String runs = scalar("SELECT COUNT(*) FROM agaw_runs");
		Thread t = new Thread(() -> QueueRunner.main(new String[0]));
		t.start();
		// Polls every 100 ms, at most 100 times or about ten seconds, until the refusal is logged.
		for (int i = 0; i < 100 && "0".equals(scalar("SELECT COUNT(*) FROM agaw_logs WHERE entry = 'Invalid activation key'")); i++) {
			Thread.sleep(100);
		}
		assertTrue(t.isAlive(), "it sleeps a day after refusing");
		// Interrupting ends the sleep; join waits up to 10 s for the thread to finish.
		t.interrupt();
		t.join(10000);
		assertFalse(t.isAlive());
		assertEquals("1", scalar("SELECT COUNT(*) FROM agaw_logs WHERE subsys = 'ldr' AND level = 'E' AND entry = 'Invalid activation key'"));
		// An unchanged run count proves no pass ran.
		assertEquals(runs, scalar("SELECT COUNT(*) FROM agaw_runs"), "no pass was run");
	}

	@Test
	@Order(Integer.MAX_VALUE) // last: it closes run 7
	void onePassOfTheRunner() throws Exception {
		// Queue log times are offsets in seconds from this moment.
		int now = (int) (System.currentTimeMillis() / 1000);
		// Each row is offset, call id, queue, agent, verb, data1; c1 and c2 are completed by Ann,
		// c3 is still waiting.
		String[][] ql = { { "-1500", "", "NONE", "agent/101", "AGENTLOGIN", "101" }, { "-1200", "c1", "q-sales", "NONE", "ENTERQUEUE", "" },
				{ "-1190", "c1", "q-sales", "agent/101", "CONNECT", "10" }, { "-1000", "c1", "q-sales", "agent/101", "COMPLETECALLER", "10" },
				{ "-900", "c2", "q-sales", "NONE", "ENTERQUEUE", "" }, { "-880", "c2", "q-sales", "agent/101", "CONNECT", "20" },
				{ "-700", "c2", "q-sales", "agent/101", "COMPLETEAGENT", "20" }, { "-60", "c3", "q-sales", "NONE", "ENTERQUEUE", "" },
				{ "-990", "c1", "q-sales", "agent/101", "CALLSTATUS", "SALE" }, // a sale, and a 300 s pause that is not billable
				{ "-600", "", "NONE", "agent/101", "PAUSEALL", "LUNCH" }, { "-300", "", "NONE", "agent/101", "UNPAUSEALL", "" } };
		for (String[] r : ql) {
			sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1) VALUES ('P001', " + (now + Integer.parseInt(r[0]))
					+ ", '" + r[1] + "', '" + r[2] + "', '" + r[3] + "', '" + r[4] + "', '" + r[5] + "')");
		}
		sql("INSERT INTO call_status (status_code, is_contact, is_sale) VALUES ('SALE', 1, 1)");
		// '>1' puts Ann's 2 calls in alarm r, and '>=1' does the same for the single waiting call.
		sql("INSERT INTO agaw_alarms (queue_id, n_calls_visible, n_calls_alarm, q_n_calls_visible, q_n_calls_alarm) VALUES (1, 1, '>1', 1, '>=1')");
		QueueRunner qr = new QueueRunner();
		qr.loadProperties(); // the agaw.* settings of runnerRefusesItsKey
		qr.maxAgentiConsentiti = 10; // what a valid key would allow
		qr.run();
		// The newest Sales run is the one this pass created.
		String id = scalar("SELECT MAX(id_run) FROM agaw_runs WHERE queue = 'q-sales'");
		// 2 calls taken, 2 agents, c3 waiting in alarm r, none ongoing.
		assertEquals("C|2|2|1|r|0", scalar("SELECT CONCAT_WS('|', run_status, n_calls_taken, n_agents, q_n_wait, q_n_wait_alarm, n_calls_ongoing) FROM agaw_runs WHERE id_run = " + id));
		assertEquals("O", scalar("SELECT run_status FROM agaw_runs WHERE id_run = 7"), "the older run is closed");
		// one sale in 1500 s logged on less the 300 s pause: 3 sales per hour
		assertEquals("agent/101|2|185|r|h|on|3", scalar("SELECT CONCAT_WS('|', agente, n_calls, acl, n_calls_alarm, acl_alarm, logon_status, sph) FROM agaw_dati WHERE agente = 'agent/101' AND id_run = " + id));
		// Bob has no events, so he is logged off with no calls and no alarm.
		assertEquals("agent/102|0||off", scalar("SELECT CONCAT_WS('|', agente, n_calls, n_calls_alarm, logon_status) FROM agaw_dati WHERE agente = 'agent/102' AND id_run = " + id));
	}

	/**
	 * Concatenates two name-value arrays into one for post.
	 */
	static String[] cat(String[] a, String[] b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Returns the first column of the first row as a string; the COUNT and MAX queries used here
	 * return exactly one row.
	 */
	static String scalar(String s) throws Exception {
		try (Connection c = DriverManager.getConnection(JDBC); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(s)) {
			rs.next();
			return rs.getString(1);
		}
	}
}
