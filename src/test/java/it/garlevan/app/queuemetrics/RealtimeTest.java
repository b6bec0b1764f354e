/*
 * Checks the live realtime page, its CSV and XML exports, the RAM cache page, the agent and call
 * action popups and the PBX consoles against one dataset written by data() before any test:
 * queues, agents and eleven queue_log rows. Tests log on over HTTP through WebTestBase and lean on
 * that shared state. The cache page counts the rows the realtime page loaded, and the two console
 * tests read what reached the /pbx-standin endpoint, clearing its request log first.
 * agentActionsReachTheConfiguredConsole rewrites configuration.properties inside keepingConfig,
 * which restores the file and empties PropsCache afterwards.
 */
package it.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The live realtime page and its exports, the PBX consoles, the call- and agent-actions popup, the RAM cache page. */
class RealtimeTest extends WebTestBase {

	@BeforeAll
	static void data() throws Exception {
		// Drops and recreates the test database, then runs the updater chain on it.
		updatedDatabase();
		// the caches outlive the databases the test classes build
		QlogSingletonHandler.getInstance().reset();
		SqlCache.getInstance().reset();
		AliasCache.getInstance().reset();
		// Sales lists Agent/101 in agenti_membri and Support lists nobody, which is why the page
		// later marks Support as unknown for Alice; the directions pick the inbound and outbound
		// icons.
		sql("INSERT INTO code_possibili (nome_coda, composizione_coda, q_direction, agenti_membri, sys_dt_creazione) VALUES "
				+ "('Sales', 'q-sales', 'inbound', 'Agent/101', NOW()), ('Support', 'q-support', 'outbound', '', NOW())");
		// The test expects demoadmin not to hold this visibility key, so the waiting call c4 must
		// stay off the page.
		sql("INSERT INTO code_possibili (nome_coda, composizione_coda, visibility_key) VALUES ('Secret', 'q-secret', 'NOSUCHKEY')");
		// Only Alice has an IM address, which becomes the xmpp: link checked on the page.
		sql("INSERT INTO agenti_noti (nome_agente, descr_agente, xmpp_address, sys_dt_creazione) VALUES "
				+ "('Agent/101', 'Alice', 'alice@im.local', NOW()), ('Agent/102', 'Bob', '', NOW())");
		Calendar mid = Calendar.getInstance();
		mid.set(Calendar.HOUR_OF_DAY, 0);
		mid.set(Calendar.MINUTE, 0);
		mid.set(Calendar.SECOND, 0);
		long now = System.currentTimeMillis() / 1000;
		// Rows start ten minutes back but never before one second past local midnight, so all of
		// them fall within today; at 00:05, now - 600 is still yesterday and t becomes midnight +
		// 1.
		long t = Math.max(now - 600, mid.getTimeInMillis() / 1000 + 1);
		// Each row is call id, queue, agent, verb, value: call x holds the agent events, c3 enters
		// and abandons, c1 connects to Agent/101 and goes on hold, c2 and c4 stay waiting.
		String[][] rows = {
				{ "x", "q-sales", "Agent/101", "ADDMEMBER", "" }, { "x", "q-support", "Agent/101", "ADDMEMBER", "" },
				{ "x", "q-support", "Agent/102", "ADDMEMBER", "" }, { "x", "NONE", "Agent/102", "PAUSEALL", "LUNCH" },
				{ "c3", "q-sales", "NONE", "ENTERQUEUE", "" }, { "c3", "q-sales", "NONE", "ABANDON", "" },
				{ "c1", "q-sales", "NONE", "ENTERQUEUE", "5551234" }, { "c1", "q-sales", "Agent/101", "CONNECT", "" },
				{ "c1", "q-sales", "Agent/101", "HOLD", "" }, { "c2", "q-support", "NONE", "ENTERQUEUE", "5559876" },
				{ "c4", "q-secret", "NONE", "ENTERQUEUE", "5550000" } };
		// Rows get consecutive seconds t, t+1, ..., so their time order matches the array order.
		for (int i = 0; i < rows.length; i++) {
			// The value always goes to data2 and also to data1 only for PAUSEALL, so LUNCH is the
			// pause reason while the caller numbers sit in data2 alone.
			sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2) VALUES ('P001', "
					+ (t + i) + ", '" + rows[i][0] + "', '" + rows[i][1] + "', '" + rows[i][2] + "', '" + rows[i][3] + "', '"
					+ (rows[i][3].equals("PAUSEALL") ? rows[i][4] : "") + "', '" + rows[i][4] + "')");
		}
		// a user with the realtime keys only
		sql("INSERT INTO arch_classes (nome_classe, des_classe, chiavi, sys_dt_creazione) VALUES ('RTONLY', 'Realtime', 'USER REALTIME RTLIVE', NOW())");
		// INSERT ... SELECT takes the id_classe of the RTONLY class just created, so rtonly gets
		// exactly those three keys and lacks USR_DIAGNOSTICS.
		sql("INSERT INTO arch_users (login, password, real_name, classe, sys_dt_creazione) SELECT 'rtonly', 'pw', 'Rt Only', id_classe, NOW() FROM arch_classes WHERE nome_classe = 'RTONLY'");
	}

	@Test
	void realtimePageShowsQueuesCallsAgentsAndStatus() throws Exception {
		// Without a logged-on session the live page is not rendered, so the marker element is
		// absent.
		assertFalse(get("/qm_realtime_live.do").contains("id=\"vmeter\""));
		logon("demoadmin", "demo");
		String p = get("/qm_realtime_live.do");
		assertTrue(p.contains("id=\"vmeter\""), p);
		// queues: Sales has the call in talk, Support the waiting call and both agents, Bob paused
		assertTrue(p.matches("(?s).*Sales</td>.*inbound\\.png.*>1</td>\\s*<td[^>]*>0</td>\\s*<td[^>]*>1</td>\\s*<td[^>]*>0</td>\\s*<td[^>]*>1</td>.*"), p);
		assertTrue(p.matches("(?s).*Support</td>.*outbound\\.png.*>2</td>\\s*<td[^>]*>1</td>\\s*<td[^>]*>1</td>\\s*<td[^>]*>1</td>\\s*<td[^>]*>0</td>.*"), p);
		assertTrue(p.contains("reports_realtime_throwaway.do?CODA_input=1&CODA_period=today"));
		// calls: one in talk with Alice and on hold, one waiting; the abandoned one is gone
		assertTrue(p.contains("5551234") && p.contains("5559876") && !p.contains(">c3<"));
		assertTrue(p.contains("music_flash.png"));
		// agents: status lamps, queue names (Support is not configured for Alice), pause, actions
		assertTrue(p.contains("icon_yellow.gif") && p.contains("icon_red.gif") && p.contains("LUNCH"));
		// Alice's ADDMEMBER rows put her in both queues, but only Sales lists her in
		// agenti_membri, so Support is wrapped in rt_unknownQ.
		assertTrue(p.contains("Sales, <span class='rt_unknownQ'>Support</span>"));
		// The slash of Agent/101 is URL-encoded as %2F in the link parameter.
		assertTrue(p.contains("qm_vnc.do?TPF_XPAR1=Agent%2F101") && p.contains("xmpp:alice@im.local"));
		// status: the rows read, translated labels
		assertTrue(p.contains("queue_log rows read") && p.matches("(?s).*rows read</td>\\s*<td[^>]*>11</td>.*"));
		// In the HTML the ampersands appear escaped as &amp;; the request below uses the raw form.
		assertTrue(p.contains("qm_do_export.do?DO_name=RealTimeDO&amp;DO_table=RtLiveCalls&amp;DO_format=csv"));

		String csv = get("/qm_do_export.do?DO_name=RealTimeDO&DO_table=RtLiveCalls&DO_format=csv");
		assertTrue(csv.startsWith("Dir.,Queue,Caller,Entered,Wait,Agent,Talk,On hold,Call id"), csv);
		// Call id is the last column, so the row of c2 ends with it followed by a CRLF line
		// ending.
		assertTrue(csv.contains(",Sales,5551234,") && csv.contains(",Alice,") && csv.contains(",c2\r\n"), csv);
		String xml = get("/qm_do_export.do?DO_name=RealTimeDO&DO_table=RtLiveAgents&DO_format=xml");
		// Bob appears by his description rather than Agent/102, and his PAUSEALL reason fills the
		// pause column.
		assertTrue(xml.contains("<col id=\"agent\">Bob</col>") && xml.contains("<col id=\"pause\">LUNCH</col>"), xml);
	}

	@Test
	void cachePageCountsCleansAndDownloadsJson() throws Exception {
		// rtonly lacks USR_DIAGNOSTICS, so the cleanup is refused with a message naming that key.
		logon("rtonly", "pw");
		assertTrue(get("/dbtest_cache.do?cleanup").contains("USR_DIAGNOSTICS"));
		// A client with no cookie drops the rtonly session before logging on as demoadmin.
		http = newSession();
		logon("demoadmin", "demo");
		get("/qm_realtime_live.do");
		// Loading the live page just before fills the caches with the 11 rows of the single
		// partition P001.
		String p = get("/dbtest_cache.do");
		assertTrue(p.contains("Rows cached: 11") && p.contains("Partitions: 1"), p);
		// presentialist answers with JSON keyed by partition, holding the waiting call c2 with its
		// caller.
		String json = get("/dbtest_cache.do?presentialist");
		assertTrue(json.startsWith("{\"P001\":") && json.contains("\"caller\":\"5559876\""), json);
		// cleanup empties the row, partition and query caches at once.
		p = get("/dbtest_cache.do?cleanup");
		assertTrue(p.contains("Rows cached: 0") && p.contains("Partitions: 0") && p.contains("Queries cached: 0"), p);
	}

	@Test
	void selectedHiddenQueueStaysHidden() throws Exception {
		logon("demoadmin", "demo");
		// Naming the hidden queue in CODA_queuesIn still renders the page but must not reveal its
		// call c4.
		String p = get("/qm_realtime_live.do?CODA_queuesIn=q-secret");
		assertTrue(p.contains("id=\"vmeter\"") && !p.contains("5550000"), p);
	}

	@Test
	void agentActionsReachTheConfiguredConsole() throws Exception {
		// The same file that keepingConfig saves and restores, resolved against the working
		// directory.
		Path cfg = Path.of("src/main/webapp/WEB-INF/configuration.properties");
		keepingConfig(() -> {
			// Swaps the CLASSIC line for the JSON API console aimed at the /pbx-standin endpoint,
			// with only REMOVEMEMBER and PAUSE enabled.
			Files.writeString(cfg, Files.readString(cfg).replace("platform.pbx=CLASSIC", "platform.pbx=JSONAPI\nplatform.jsonapi.url=" + base
					+ "/pbx-standin/json\nplatform.jsonapi.enabled=REMOVEMEMBER,PAUSE"));
			// The app reads properties through PropsCache, so the rewritten file takes effect only
			// after this reset.
			PropsCache.getInstance().reset();
			get("/pbx-standin/requests?clear");
			logon("demoadmin", "demo");
			// The remove link carries agent code and extension 101 and the agent's queues joined
			// by a colon, encoded as %3A.
			assertTrue(get("/qm_realtime_live.do").contains("javascript:removeMember('101','101','q-sales%3Aq-support','')"));
			String run = "/qm_popup_agentactions_run.do?POPUP_agentcode=101&POPUP_extension=101&POPUP_func=";
			assertTrue(get(run + "R&POPUP_queue=q-sales:q-support").contains("id=\"popupResult\">The command was sent"));
			// Func T sends text, which is not in the enabled list, so the console refuses it.
			assertTrue(get(run + "T&POPUP_text=hi").contains("does not support"));
			String r = get("/pbx-standin/requests");
			// The JSON API body is logged as an escaped string inside the log's JSON, hence the
			// backslashed quotes; no SENDTEXT request may have gone out.
			assertTrue(r.contains("REMOVEMEMBER") && r.contains("\\\"queueId\\\":\\\"q-support\\\"") && !r.contains("SENDTEXT"), r);
		});
	}

	@Test
	void consolesReachTheStandInAndWriteTheSyslog() throws Exception {
		get("/pbx-standin/requests?clear");
		// These consoles are built from explicit LProperties, not from configuration.properties.
		LUser u = new LUser();
		try (Connection c = DriverManager.getConnection(JDBC)) {
			LProperties pj = new LProperties();
			pj.putS("platform.pbx", "JSONAPI");
			pj.putS("platform.jsonapi.url", base + "/pbx-standin/json");
			pj.putS("platform.jsonapi.enabled", "SOFTHANGUP,TRANSFER");
			PBXConsole json = PlatformFactory.getPbxConsole(u, pj, c, PlatformFactory.Page.REALTIME);
			// Only features named in platform.jsonapi.enabled are on, so PAUSE is off.
			assertTrue(json.isEnabled(Platform.PbxFeature.SOFTHANGUP) && !json.isEnabled(Platform.PbxFeature.PAUSE));
			json.softHangup(new PExtension("SIP/201"), new PServer(""), new PUnqId("c1"), new PAgentCode("Agent/101"));
			// The hangup is also written to arch_syslog with the call id in arg1; exactly one such
			// row must exist.
			assertEquals("1", SQL.selectScalare(c, "SELECT COUNT(*) FROM arch_syslog WHERE event_code = 2401 AND arg1 = 'Call:U:c1'"));

			LProperties pm = new LProperties();
			pm.putS("platform.pbx", "MIRTAPBX");
			pm.putS("platform.mirtapbx.baseurl", base + "/pbx-standin/mirta");
			pm.putS("platform.mirtapbx.key", "k1");
			// Every MirtaPBX request below is expected to carry the key k1.
			PBXConsole mirta = PlatformFactory.getPbxConsole(u, pm, c, PlatformFactory.Page.GENERIC);
			mirta.addMember(new PExtension("SIP/201"), new PServer(""), new PAgentCode("101"), List.of(new PQueue("q-sales")));
			// pause() is given no queue, yet the request checked below carries q-sales.
			mirta.pause(new PExtension("SIP/201"), new PServer(""), new PAgentCode("101"), new PPause("LUNCH"));
			mirta.unpause(new PExtension("SIP/201"), new PServer(""), new PAgentCode("101"));
			mirta.callOutcome(new PServer(""), new PUnqId("c1"), new POutcome("SALE"));

		}
		// Holds every request recorded since the clear at the start of the test.
		String r = get("/pbx-standin/requests");
		assertTrue(r.contains("\"path\":\"/json\"") && r.contains("\\\"action\\\":\\\"SOFTHANGUP\\\"") && r.contains("\\\"callId\\\":\\\"c1\\\""), r);
		// MirtaPBX parameters appear as plain JSON fields, unlike the escaped JSON API body.
		assertTrue(r.contains("{\"key\":\"k1\",\"reqtype\":\"QUEUE\",\"action\":\"add\",\"id\":\"q-sales\",\"extension\":\"101\"}"), r);
		assertTrue(r.contains("\"reqtype\":\"AGENT\",\"action\":\"pause\",\"queue\":\"q-sales\",\"extension\":\"101\",\"pausereason\":\"LUNCH\""), r);
		assertFalse(r.contains("{\"key\":\"k1\"}"), "no request without parameters");
		assertTrue(r.contains("\"event\":\"UNPAUSEALL\",\"extension\":\"101\",\"id\":\"q-sales\""), r);
		// callOutcome passes no extension or queue, so they go out as an empty string and NONE.
		assertTrue(r.contains("\"event\":\"CALLSTATUS\",\"extension\":\"\",\"id\":\"NONE\",\"uniqid\":\"c1\",\"data1\":\"SALE\""), r);
	}

	@Test
	void callActionsPopupNeedsTheKey() throws Exception {
		logon("demoadmin", "demo");
		// Func N opens the transfer form for c1; the agent code is shown as 101, without the
		// Agent/ prefix.
		String p = get("/qm_popup_callactions.do?POPUP_func=N&POPUP_callId=c1&POPUP_agentcode=Agent/101&POPUP_extension=SIP/201");
		assertTrue(p.contains("id=\"popupCaption\"") && p.contains("NAME=\"POPUP_transfer_extension\""), p);
		assertTrue(p.contains("NAME=\"POPUP_callId\" ID=\"POPUP_callId\" VALUE=\"c1\"") && p.contains("NAME=\"POPUP_agentcode\" ID=\"POPUP_agentcode\" VALUE=\"101\""), p);
		// the configured PBX (CLASSIC) cannot transfer
		assertTrue(post("/tpf", "TPF_VERBO", "qm_popup_callactions_run", "TPF_XPAR1", "", "POPUP_transfer_extension", "300")
				.contains("does not support"));

		// A fresh session so the next check runs as rtonly alone.
		http = newSession();
		logon("rtonly", "pw");
		p = get("/qm_popup_callactions.do?POPUP_func=H&POPUP_callId=c1&POPUP_agentcode=Agent/101&POPUP_extension=SIP/201");
		// rtonly holds only the realtime keys, so the popup is refused and shows no form fields.
		assertTrue(p.contains("id=\"popupRefused\"") && !p.contains("POPUP_callId"), p);
	}
}
