/*
 * Exercises the JSON services over HTTP against a database seeded once for the whole class: a
 * Sales queue with composition q-sales, one answered call (100.1) and one abandoned call (200.1)
 * in queue_log. Each test logs on through the inherited helpers and posts form parameters to
 * /svc/<name> through svc, which parses the reply with the shared mapper. The scalar helper then
 * reads single values straight from the database to check what a service stored or logged. All
 * tests share that seeded data, so row counts asserted in one test depend on nothing else in the
 * class inserting into the same tables.
 */
package ch.garlevan.app.queuemetrics.svc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.WebTestBase;
import it.garlevan.tpf.SQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The JSON services, through HTTP with a logged-on session. */
class JsonServicesTest extends WebTestBase {

	/**
	 * One mapper serves every test; it parses replies and, in the schema import, serialises a
	 * schema into a JSON string nested inside another JSON object.
	 */
	static final ObjectMapper M = new ObjectMapper();

	@BeforeAll
	static void database() throws Exception {
		updatedDatabase();
		// GetInteractionDetails reports the queue by this name, Sales, for calls logged on
		// q-sales.
		sql("INSERT INTO code_possibili (nome_coda, composizione_coda, q_direction) VALUES ('Sales', 'q-sales', 'inbound')");
		// Columns are time_id, call_id, queue, agent, verb, data1, data2, data3. Call 100.1 enters
		// at 100 and connects at 110 after a 10 s wait. It completes at 170 with 60 s of talk,
		// matching the asserted callLen 60 and waitLen 10. Call 200.1 enters at 200 and abandons
		// at 230, so it waits 30 s.
		String[][] rows = {
			{"100", "100.1", "q-sales", "NONE", "ENTERQUEUE", "", "555-1234", "1"},
			{"105", "100.1", "q-sales", "NONE", "INFO", "VAR", "lang", "en"},
			{"104", "100.1", "q-sales", "Agent/101", "RINGNOANSWER", "4000", "", ""},
			{"110", "100.1", "q-sales", "Agent/102", "CONNECT", "10", "100.2", "2"},
			{"170", "100.1", "q-sales", "Agent/102", "COMPLETEAGENT", "10", "60", "1"},
			{"200", "200.1", "q-sales", "NONE", "ENTERQUEUE", "", "555-9999", "1"},
			{"230", "200.1", "q-sales", "NONE", "ABANDON", "1", "1", "30"}};
		for (String[] r : rows) {
			// Every row goes into partition P001. The values are pasted into the statement text,
			// so none of them may contain a single quote.
			sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES ('P001', "
					+ r[0] + ", '" + r[1] + "', '" + r[2] + "', '" + r[3] + "', '" + r[4] + "', '" + r[5] + "', '" + r[6] + "', '" + r[7] + "')");
		}
	}

	/**
	 * The nameValue pairs become form fields of the POST; a reply that is not JSON makes readTree
	 * throw and so fails the test.
	 */
	JsonNode svc(String name, String... nameValue) throws Exception {
		return M.readTree(post("/svc/" + name, nameValue));
	}

	/**
	 * Opens a fresh JDBC connection for each query and closes it through try-with-resources,
	 * returning the first value that SQL.selectScalare reads.
	 */
	static String scalar(String s) throws Exception {
		try (Connection c = DriverManager.getConnection(JDBC)) {
			return SQL.selectScalare(c, s);
		}
	}

	/**
	 * Turns each event into "type@timestamp", keeping array order, so one list comparison checks
	 * the kinds, their timing and their order; an empty array gives an empty list.
	 */
	static List<String> types(JsonNode events) {
		List<String> l = new ArrayList<>();
		events.forEach(e -> l.add(e.get("type").asText() + "@" + e.get("timestamp").asText()));
		return l;
	}

	@Test
	void noUserNoSession() throws Exception {
		// No logon has happened in this test, so the service answers NO_SESSION whatever the
		// parameters hold.
		assertEquals("NO_SESSION", svc("SaveReport", "parameters", "{}").get("status").asText());
	}

	@Test
	void callDetailAnsweredAndUnanswered() throws Exception {
		logon("demoadmin", "demo");
		// The interaction id is an OK: or KO: prefix followed by the call_id from queue_log.
		JsonNode ok = svc("GetInteractionDetails", "parameters", "{\"interactionId\":\"OK:100.1\"}");
		assertEquals("OK", ok.get("status").asText());
		assertEquals("Agent/102", ok.get("agent").asText());
		assertEquals("Sales", ok.get("queue").asText());
		assertEquals("60", ok.get("callLen").asText());
		assertEquals("10", ok.get("waitLen").asText());
		assertEquals("555-1234", ok.get("caller").asText());
		assertEquals("A", ok.get("discCode").asText());
		// The events come back ordered by timestamp, not by insertion: the INFO row at 105 was
		// inserted before RINGNOANSWER at 104, yet it follows it, and shows up as evt_setvar.
		assertEquals(List.of("evt_enter_queue@100", "evt_ringnoanswer@104", "evt_setvar@105", "evt_connect@110",
				"evt_complete_agent@170"), types(ok.get("callEvents")));

		JsonNode ko = svc("GetInteractionDetails", "parameters", "{\"interactionId\":\"KO:200.1\"}");
		// An abandoned call has no talk time and shows "-"; its wait of 30 is 230 − 200.
		assertEquals("-", ko.get("callLen").asText());
		assertEquals("30", ko.get("waitLen").asText());
		assertEquals(List.of("evt_enter_queue@200", "evt_abandon@230"), types(ko.get("callEvents")));

		JsonNode none = svc("GetInteractionDetails", "parameters", "{\"interactionId\":\"KO:999\"}");
		// An unknown call id yields a message in the reply rather than an HTTP error.
		assertTrue(none.get("message").asText().contains("Call not found"));
	}

	@Test
	void saveExportAndImportReport() throws Exception {
		logon("demoadmin", "demo");
		String query = "{\"queryId\":\"Q1\",\"queues\":[\"q-sales\"],\"filters\":\"\",\"tag\":\"t\","
				+ "\"timeRange\":{\"type\":\"FORMULA\",\"from\":\"now/d\",\"to\":\"now\"},\"settings\":{\"hourlySlot\":60}}";
		// T01, P0 and DBW0 are client-side ids for a brand-new report, page and block; the service
		// replaces them with numeric ids, and the reply carries the report's.
		String report = "{\"report\":{\"reportId\":\"T01\",\"title\":\"Daily\",\"public\":true},\"query\":" + query
				+ ",\"pages\":[{\"pageId\":\"P0\",\"reportId\":\"T01\",\"title\":\"Page one\"}],"
				+ "\"dataBlockViews\":[{\"dataBlockViewId\":\"DBW0\",\"pageId\":\"P0\",\"doName\":\"RealTimeDO\","
				+ "\"dispatchName\":\"RtAgentsRaw\",\"title\":\"Agents\",\"reactGraphRecipe\":{\"chartTypes\":[\"BAR\"]}}]}";
		JsonNode saved = svc("SaveReport", "parameters", report);
		assertEquals("OK", saved.get("status").asText());
		String id = saved.get("reportId").asText();
		assertTrue(Integer.parseInt(id) > 0);
		// The save is logged in arch_syslog with arg1 holding the report id; a first save logs
		// 4101, and the update further down logs 4102.
		assertEquals("4101", scalar("SELECT event_code FROM arch_syslog WHERE arg1 = '" + id + "' ORDER BY id_syslog DESC LIMIT 1"));

		// The ids assigned to the page and block are fetched so that the second save refers to the
		// stored rows and updates them in place.
		String page = scalar("SELECT page_id FROM qm_report_pages WHERE report_id = " + id);
		String block = scalar("SELECT block_id FROM qm_report_blocks WHERE page_id = " + page);
		// Each replace acts on every occurrence: "P0" appears both as the page's id and as the
		// block's pageId, so both point at the stored page.
		JsonNode again = svc("SaveReport", "parameters", report.replace("T01", id).replace("\"P0\"", "\"" + page + "\"")
				.replace("DBW0", block).replace("Daily", "Daily v2"));
		assertEquals(id, again.get("reportId").asText());
		assertEquals("4102", scalar("SELECT event_code FROM arch_syslog WHERE arg1 = '" + id + "' ORDER BY id_syslog DESC LIMIT 1"));
		// Still one block after the second save, so the update reused the existing block row
		// instead of adding one.
		assertEquals("1", scalar("SELECT COUNT(*) FROM qm_report_blocks"));

		JsonNode schema = svc("ExportReportSchema", "reportId", id).get("schema");
		assertEquals("Daily v2", schema.get("title").asText());
		assertEquals("RtAgentsRaw", schema.get("pages").get(0).get("dataBlockViews").get(0).get("dispatchName").asText());
		// An unknown report id gives status ERROR rather than an empty schema.
		assertEquals("ERROR", svc("ExportReportSchema", "reportId", "999").get("status").asText());

		// The schema is serialised to a string and placed as the value of schemaJsonData, then the
		// wrapper is serialised too, so the service receives JSON carrying JSON as a string.
		JsonNode imported = svc("SaveReportSchema", "parameters",
				M.writeValueAsString(M.createObjectNode().put("schemaJsonData", M.writeValueAsString(schema))));
		assertEquals("OK", imported.get("status").asText());
		String newId = imported.get("reportId").asText();
		// Importing always creates a new report rather than overwriting the exported one, which is
		// why the block count rises to 2.
		assertNotEquals(id, newId);
		assertEquals("Daily v2", scalar("SELECT title FROM qm_reports WHERE item_id = " + newId));
		assertEquals("2", scalar("SELECT COUNT(*) FROM qm_report_blocks"));
	}

	@Test
	void wallboardTitlesAndOptilock() throws Exception {
		logon("demoadmin", "demo");
		// A wallboardId of 0 asks for a new wallboard.
		String wb = "{\"wallboardId\":0,\"wallboardName\":\"Floor\",\"pages\":[{\"name\":\"p\",\"widgets\":[{\"code\":\"CL01\"}]}]}";
		JsonNode first = svc("SvcSaveWallboard", "wallboard", wb);
		// Saving the same name twice gives the second wallboard the title "Floor (1)", as the next
		// asserts check.
		JsonNode second = svc("SvcSaveWallboard", "wallboard", wb);
		assertEquals("OK", second.get("status").asText());
		assertEquals("Floor", scalar("SELECT title FROM rt3_wallboards WHERE wallboard_id = " + first.get("wallboardId").asInt()));
		assertEquals("Floor (1)", scalar("SELECT title FROM rt3_wallboards WHERE wallboard_id = " + second.get("wallboardId").asInt()));

		// The update carries back the optilock returned by the first save; a successful save
		// raises it to 2.
		String upd = "{\"wallboardId\":" + first.get("wallboardId").asInt() + ",\"wallboardName\":\"Floor\",\"optilock\":\""
				+ first.get("optilock").asText() + "\"}";
		JsonNode updated = svc("SvcSaveWallboard", "wallboard", upd);
		assertEquals("2", updated.get("optilock").asText());
		// Re-sending the same request now carries the old optilock, so the save is refused with a
		// message naming OptiLock.
		JsonNode stale = svc("SvcSaveWallboard", "wallboard", upd);
		assertEquals("ERROR", stale.get("status").asText());
		assertTrue(stale.get("message").asText().contains("OptiLock"));

		// The page embeds the wallboard configuration as HTML-escaped JSON, hence the &quot; in
		// the expected text.
		String page = get("/qm_wab2.do?WB_wallboardId=" + second.get("wallboardId").asInt());
		assertTrue(page.contains("&quot;wallboardName&quot;:&quot;Floor (1)&quot;"), page);
		assertTrue(page.contains("&quot;code&quot;:&quot;CL01&quot;") && page.contains("&quot;kioskUser&quot;:&quot;robot&quot;"));
		assertTrue(get("/qm_wab2.do?WB_wallboardId=-1").contains("F+ Supervisor"));
		// The password p&ss+1# travels percent-encoded; the link on the page keeps it encoded, the
		// space in the queue list becomes +, and the & separators are written as &amp;.
		String kiosk = get("/qm_wab2.do?WB_wallboardMode=0&AUTH_logon=robot&AUTH_password=p%26ss%2B1%23&CODA_queuesIn=q1%20q2");
		assertTrue(kiosk.contains("qm_wab2.do?user=robot&amp;pass=p%26ss%2B1%23&amp;queues=q1+q2&amp;wallboardId=-1"), kiosk);
	}

	@Test
	void taskNoteSetsStatus() throws Exception {
		logon("demoadmin", "demo");
		// A task starts with status 0 and the message "Call back", so the asserts below can tell a
		// status change from a message change.
		sql("INSERT INTO qm_tasks (task_type, task_status, assigned_to, agent, message) VALUES ('N', 0, 1, '', 'Call back')");
		// Takes the highest task id as the row just inserted.
		String taskId = scalar("SELECT MAX(task_id) FROM qm_tasks");
		// Operation "d" sets task_status to 2, stores the notes and leaves the message alone. It
		// also adds exactly one qm_item_notes row of type task.
		JsonNode r = svc("QAPProcessNote", "parameters", "{\"taskId\":\"" + taskId + "\",\"operation\":\"d\",\"notes\":\"done it\"}");
		assertEquals("OK", r.get("status").asText());
		assertEquals("2", scalar("SELECT task_status FROM qm_tasks WHERE task_id = " + taskId));
		assertEquals("done it", scalar("SELECT notes FROM qm_tasks WHERE task_id = " + taskId));
		assertEquals("Call back", scalar("SELECT message FROM qm_tasks WHERE task_id = " + taskId));
		assertEquals("1", scalar("SELECT COUNT(*) FROM qm_item_notes WHERE item_type = 'task' AND item_id = " + taskId));

		// A task id with no row gives ERROR with a fixed message instead of creating anything.
		JsonNode unknown = svc("QAPProcessNote", "parameters", "{\"taskId\":\"9999\",\"operation\":\"p\"}");
		assertEquals("ERROR", unknown.get("status").asText());
		assertEquals("The note could not be saved", unknown.get("message").asText());
	}

	@Test
	void agentPage() throws Exception {
		// Before logon the agent page carries the dest-LICENZA element; after logon it embeds the
		// qapCfg configuration with the user's login name.
		assertTrue(get("/qm_qap.do").contains("id=\"dest-LICENZA\""));
		logon("demoadmin", "demo");
		String page = get("/qm_qap.do");
		assertTrue(page.contains("id=\"qapCfg\""));
		assertTrue(page.contains("&quot;login_name&quot;:&quot;demoadmin&quot;"));
		assertTrue(page.contains("&quot;platform_feature_AGENTLOGIN&quot;:"));
	}

	@Test
	void reportBlocksOfTheRealtimeDataObject() throws Exception {
		// time_id is in epoch seconds; a call that entered one minute ago and has no further
		// events counts as live now.
		long t = System.currentTimeMillis() / 1000L - 60;
		sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES "
				+ "('P001', " + t + ", 'rt.1', 'q-sales', 'NONE', 'ENTERQUEUE', '', '555-0000', '1')");
		logon("demoadmin", "demo"); // the realtime page is not opened: the data object analyses queue_log itself
		// View A limits its table to two columns through VIEWCOLS and carries a graph recipe. View
		// B names a dispatch that does not exist.
		String views = "{\"queryTag\":\"x\",\"dataBlockViews\":["
				+ "{\"dataBlockViewId\":\"A\",\"doName\":\"RealTimeDO\",\"dispatchName\":\"RtLiveCalls\",\"recordsPerPage\":5,"
				+ "\"parameters\":\"VIEWCOLS=caller,callid\",\"reactGraphRecipe\":{\"chartTypes\":[\"BAR\"]}},"
				+ "{\"dataBlockViewId\":\"B\",\"doName\":\"RealTimeDO\",\"dispatchName\":\"NoSuchTable\",\"recordsPerPage\":5}]}";
		JsonNode r = svc("GetDataBlocks", "parameters", views);
		assertEquals("OK", r.get("status").asText());
		// Data blocks come back in the order the views were requested.
		JsonNode a = r.get("dataBlocks").get(0);
		assertEquals("A", a.get("dataBlockViewId").asText());
		assertEquals("555-0000", a.get("table").get("data").get(0).get("caller").asText());
		// Two columns, matching the VIEWCOLS list caller,callid.
		assertEquals(2, a.get("table").get("cols").size());
		assertEquals("A", r.get("graphDataBlocks").get(0).get("dataBlockViewId").asText());
		// Only view A has a graph recipe, so only one graph block is returned.
		assertEquals(1, r.get("graphDataBlocks").size());
		JsonNode b = r.get("dataBlocks").get(1).get("table").get("data").get(0);
		// An unknown dispatch does not fail the whole request; its error text is put in the first
		// data row of that view's table.
		assertTrue(b.get("error").asText().startsWith("Dispatch Error"), b.toString());

		// every view the wallboard page offers is served
		String cfg = get("/qm_wab2.do").replaceAll("(?s).*<pre id=\"rt3Cfg\">(.*?)</pre>.*", "$1");
		// The entities are undone with &amp; last, so "&amp;quot;" turns into the literal text
		// "&quot;" rather than into a quote.
		JsonNode offered = M.readTree(cfg.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")).get("dataBlockViews");
		// The offered views are inserted as JSON text through the node's toString, exactly as the
		// wallboard page lists them.
		String all = post("/svc/GetDataBlocks", "parameters", "{\"queryTag\":\"x\",\"dataBlockViews\":" + offered + "}");
		assertTrue(all.contains("555-0000") && !all.contains("Dispatch Error"), all);
	}
}
