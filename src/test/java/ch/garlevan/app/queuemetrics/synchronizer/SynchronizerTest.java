/*
 * Drives the synchronizer's compare and commit services over HTTP against data seeded once. The
 * seed holds two known agents, three inbound queues whose member is Agent/101, and a user nosync
 * whose class is NOSYNC. The helpers agent, queue and cfg build configuration JSON for a single
 * tenant named main. compare posts an old and a new configuration with a mode and parses the
 * reply. The actionSet it returns is posted back unchanged to commit, and the database is then
 * read through one. Each test works on its own queues (Sales, Support and Help, Billing), so the
 * commits of one test do not change the rows another checks.
 */
package ch.garlevan.app.queuemetrics.synchronizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.garlevan.app.queuemetrics.WebTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The synchronizer's two JSON services, compare and commit, through HTTP.
 */
class SynchronizerTest extends WebTestBase {

	static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * The service paths; compare takes a configurationInput field and commit an actionsInput
	 * field.
	 */
	static final String COMPARE = "/svc/SyncCompareConfigurationInSessionSvc";
	static final String COMMIT = "/svc/SyncCommitActionsInSessionSvc";

	@BeforeAll
	static void database() throws Exception {
		updatedDatabase();
		sql("INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES ('Agent/101', 'Alice'), ('Agent/102', 'Bob')");
		sql("INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri, q_direction) VALUES "
				+ "('Sales', '300', 'Agent/101', 'inbound'), ('Support', '500', 'Agent/101', 'inbound'), ('Billing', '600', 'Agent/101', 'inbound')");
		// The test on invalid input expects a user of this class to get NO_SESSION from both
		// services, so these keys alone do not open them.
		sql("INSERT INTO arch_classes (nome_classe, des_classe, chiavi) VALUES ('NOSYNC', 'No sync', 'USER USRADMIN USR_AGENT USR_QUEUE')");
		// INSERT ... SELECT picks up the class's generated id, so the user joins NOSYNC without
		// the test knowing that id.
		sql("INSERT INTO arch_users (login, password, pwd_level, real_name, abilitato, classe) "
				+ "SELECT 'nosync', 'pw', 1, 'No sync', 1, id_classe FROM arch_classes WHERE nome_classe = 'NOSYNC'");
	}

	/**
	 * Values are pasted into the JSON text unescaped, so they must contain no quotes or
	 * backslashes.
	 */
	static String agent(String id, String name) {
		return "{\"agent_id\":\"" + id + "\",\"agent_name\":\"" + name + "\"}";
	}

	/**
	 * Joins the members with commas as agent_id objects; queue("Sales", "300", "Agent/101") gives
	 * known_agents [{"agent_id":"Agent/101"}], and no members give an empty array. queue_inbound
	 * is always true.
	 */
	static String queue(String name, String composition, String... members) {
		StringBuilder k = new StringBuilder();
		for (String m : members) k.append(k.length() > 0 ? "," : "").append("{\"agent_id\":\"" + m + "\"}");
		return "{\"queue_name\":\"" + name + "\",\"queue_composition\":\"" + composition
				+ "\",\"queue_inbound\":true,\"known_agents\":[" + k + "]}";
	}

	/**
	 * agents and queues are already-joined fragments; an empty string gives an empty array, and
	 * the pbx list is always empty.
	 */
	static String cfg(String agents, String queues) {
		return "{\"pbx\":[],\"tenants\":[{\"tenant_id\":\"main\",\"agents\":[" + agents + "],\"queues\":[" + queues + "]}]}";
	}

	JsonNode compare(String oldCfg, String newCfg, String mode) throws Exception {
		return JSON.readTree(post(COMPARE, "configurationInput",
				"{\"oldCfg\":" + oldCfg + ",\"newCfg\":" + newCfg + ",\"mode\":\"" + mode + "\"}"));
	}

	/**
	 * Returns the first column of the first row, or null when the query yields no row; COUNT(*)
	 * always yields a row, so it reads as "0", not null.
	 */
	static String one(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(JDBC); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Summarises actions as "type:mode" in list order, space-separated; for an empty list, trim
	 * leaves "".
	 */
	static String kinds(JsonNode list) {
		StringBuilder b = new StringBuilder();
		for (JsonNode a : list) b.append(a.get("type").asText()).append(':').append(a.get("mode").asText()).append(' ');
		return b.toString().trim();
	}

	@Test
	void compareAndCommitAgentsAndQueue() throws Exception {
		logon("demoadmin", "demo");
		// The new configuration swaps Bob (Agent/102) for Carol (Agent/103) and changes Sales'
		// composition from 300 to 300|301, giving one create, one delete and one update.
		String app = cfg(agent("Agent/101", "Alice") + "," + agent("Agent/102", "Bob"), queue("Sales", "300", "Agent/101"));
		String pbx = cfg(agent("Agent/101", "Alice") + "," + agent("Agent/103", "Carol"), queue("Sales", "300|301", "Agent/101"));

		JsonNode r = compare(app, pbx, "CR_UPD_DEL_USR");
		assertEquals("OK", r.get("status").asText());
		JsonNode set = r.get("actionSet");
		assertEquals("agentAction:CREATE", kinds(set.get("createInstructions")));
		assertEquals("Agent/103", set.get("createInstructions").get(0).get("agent").get("agent_id").asText());
		assertEquals("agentAction:DELETE", kinds(set.get("deleteInstructions")));
		assertEquals("Agent/102", set.get("deleteInstructions").get(0).get("agent").get("agent_id").asText());
		assertEquals("queueAction:UPDATE", kinds(set.get("updateInstructions")));

		// The action set goes back exactly as compare returned it, serialised through the node's
		// toString.
		JsonNode done = JSON.readTree(post(COMMIT, "actionsInput", "{\"actionSet\":" + set + "}"));
		assertEquals("OK", done.get("status").asText());
		assertEquals("Carol", one("SELECT descr_agente FROM agenti_noti WHERE nome_agente = 'Agent/103'"));
		assertEquals("0", one("SELECT COUNT(*) FROM agenti_noti WHERE nome_agente = 'Agent/102'"));
		assertEquals("300|301", one("SELECT composizione_coda FROM code_possibili WHERE nome_coda = 'Sales'"));
		// With mode CR_UPD_DEL_USR the commit also creates a login named after the new agent, with
		// the agent's name as real_name.
		assertEquals("Carol", one("SELECT real_name FROM arch_users WHERE login = 'Agent/103'"));
	}

	@Test
	void commitAgentsOnQueues() throws Exception {
		logon("demoadmin", "demo");
		// On Support the member changes from Agent/101 to Agent/103, while Help exists only in the
		// new configuration. The create list therefore holds the membership first, then the new
		// queue.
		String app = cfg("", queue("Support", "500", "Agent/101"));
		String pbx = cfg("", queue("Support", "500", "Agent/103") + "," + queue("Help", "400", "Agent/103"));

		JsonNode set = compare(app, pbx, "CR_UPD_DEL").get("actionSet");
		assertEquals("agentOnQueueAction:CREATE queueAction:CREATE", kinds(set.get("createInstructions")));
		assertEquals("agentOnQueueAction:DELETE", kinds(set.get("deleteInstructions")));

		// The reply is not checked; the asserts read the queues' member lists from the database
		// instead.
		post(COMMIT, "actionsInput", "{\"actionSet\":" + set + "}");
		assertEquals("Agent/103", one("SELECT agenti_membri FROM code_possibili WHERE nome_coda = 'Support'"));
		assertEquals("Agent/103", one("SELECT agenti_membri FROM code_possibili WHERE nome_coda = 'Help'"));
	}

	/**
	 * Builds a configuration holding only the Billing queue, with Agent/101 as its sole member;
	 * the pbx argument is a ready JSON fragment placed inside the pbx array.
	 */
	static String billing(String pbx, int wrapup, int penalty, boolean dynamic) {
		return "{\"pbx\":[" + pbx + "],\"tenants\":[{\"tenant_id\":\"main\",\"agents\":[],\"queues\":[{\"queue_name\":\"Billing\","
				+ "\"queue_composition\":\"600\",\"queue_inbound\":true,\"queue_wrapup\":" + wrapup + ",\"known_agents\":[{\"agent_id\":"
				+ "\"Agent/101\",\"agent_penalty\":" + penalty + ",\"agent_dynamic\":" + dynamic + "}]}]}]}";
	}

	@Test
	void commitStoresPenaltyAndWrapupAndLogsTheFileWrites() throws Exception {
		keepingConfig(() -> {
			logon("demoadmin", "demo");
			String pbx = "{\"pbx_id\":\"pbx1\",\"ami_host\":\"10.0.0.1\",\"ami_port\":\"5038\",\"ami_user\":\"u\",\"ami_pass\":\"p\"}";
			// Moving from no pbx, wrapup 0 and penalty 0 to pbx1, wrapup 15 and penalty 1 gives a
			// queue update plus a membership update.
			JsonNode set = compare(billing("", 0, 0, false), billing(pbx, 15, 1, false), "CR_UPD_DEL").get("actionSet");
			assertEquals("queueAction:UPDATE agentOnQueueAction:UPDATE", kinds(set.get("updateInstructions")));
			post(COMMIT, "actionsInput", "{\"actionSet\":" + set + "}");
			// CONCAT_WS skips NULLs but keeps empty strings, so "|Agent/101||15" means
			// agenti_membri is empty and Agent/101 sits in agenti_spilloff_1 for penalty 1. It
			// also shows agenti_spilloff_2 empty and a wrapup of 15.
			assertEquals("|Agent/101||15", one("SELECT CONCAT_WS('|', agenti_membri, agenti_spilloff_1, agenti_spilloff_2, wrapuptime) "
					+ "FROM code_possibili WHERE nome_coda = 'Billing'"));
			// The commit is expected to log two file writes as arch_syslog rows whose arg1 starts
			// with "cluster.".
			assertEquals("2", one("SELECT COUNT(*) FROM arch_syslog WHERE arg1 LIKE 'cluster.%'"));
			// Only agent_dynamic differs between the two configurations, and compare reports no
			// update for it.
			JsonNode again = compare(billing(pbx, 15, 1, false), billing(pbx, 15, 1, true), "CR_UPD_DEL").get("actionSet");
			assertEquals("", kinds(again.get("updateInstructions")));
		});
	}

	@Test
	void invalidInputAndMissingKey() throws Exception {
		logon("demoadmin", "demo");
		// Malformed JSON is answered with the INVALID_SYNC_INPUT status instead of an error page.
		JsonNode bad = JSON.readTree(post(COMPARE, "configurationInput", "{\"oldCfg\": [nonsense"));
		assertEquals("INVALID_SYNC_INPUT", bad.get("status").asText());

		// A fresh session replaces the demoadmin one, so the next logon does not reuse its rights.
		http = newSession();
		logon("nosync", "pw");
		String app = cfg(agent("Agent/101", "Alice"), "");
		// The nosync user does get a session, yet both services answer NO_SESSION.
		assertEquals("NO_SESSION", compare(app, app, "CR_UPD_DEL").get("status").asText());
		JsonNode refused = JSON.readTree(post(COMMIT, "actionsInput", "{\"actionSet\":{}}"));
		assertEquals("NO_SESSION", refused.get("status").asText());
	}
}
