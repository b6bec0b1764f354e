/* Stand-in for a PBX's HTTP API (the host the JSON console posts to, and the MirtaPBX/EnSwitch
   API the MirtaHttpClient calls), written from the project's console code, so that the consoles
   run against this machine. */
package standin.pbx;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Mapped at /pbx-standin/*:
 * <ul>
 * <li>/json: a JSON command in the form field "cmd" (POST or GET); answers {"result":"OK"}.</li>
 * <li>/mirta: the MirtaPBX API, parameters in the query string. It keeps the queue members
 * (reqtype=QUEUE, action=add/del), the paused agents (reqtype=AGENT, action=pause/unpause) and the
 * channels of its calls, and answers reqtype=INFO (info=queues, agentsConnected) and CHANNELS
 * from them; any other request is answered "OK".</li>
 * <li>/call (POST callId, channel): a call the PBX now carries on that channel.</li>
 * <li>/requests: every request received so far, as JSON (path and parameters); with ?clear it
 * forgets them.</li>
 * </ul>
 */
public class PbxHttpStandIn extends HttpServlet {

	private static final ObjectMapper JSON = new ObjectMapper();

	private static final List<Map<String, Object>> received = new ArrayList<>();
	private static final Map<String, Set<String>> members = new LinkedHashMap<>();
	private static final Set<String> paused = new LinkedHashSet<>();
	private static final Map<String, String> channels = new LinkedHashMap<>();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	@Override
	protected synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		String path = (req.getPathInfo() == null) ? "" : req.getPathInfo();
		Map<String, String> p = new LinkedHashMap<>();
		for (Enumeration<String> en = req.getParameterNames(); en.hasMoreElements();) {
			String n = en.nextElement();
			p.put(n, req.getParameter(n));
		}
		resp.setCharacterEncoding("UTF-8");
		String answer;
		switch (path) {
			case "/requests":
				answer = JSON.writeValueAsString(received);
				if (p.containsKey("clear") || "clear".equals(req.getQueryString())) {
					received.clear();
				}
				resp.setContentType("application/json");
				resp.getWriter().write(answer);
				return;
			case "/json":
				record(path, p);
				if (p.containsKey("cmd")) {
					// the command must be a JSON document with an action
					Map<?, ?> cmd = JSON.readValue(p.get("cmd"), Map.class);
					if (cmd.get("action") == null) {
						resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "no action");
						return;
					}
				}
				answer = "{\"result\":\"OK\"}";
				break;
			case "/call":
				channels.put(p.getOrDefault("callId", ""), p.getOrDefault("channel", ""));
				answer = "OK";
				break;
			case "/mirta":
				record(path, p);
				answer = mirta(p);
				break;
			default:
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
		}
		resp.setContentType(answer.startsWith("{") || answer.startsWith("[") ? "application/json" : "text/plain");
		resp.getWriter().write(answer);
	}

	private static void record(String path, Map<String, String> p) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("path", path);
		r.put("params", p);
		received.add(r);
	}

	private static String mirta(Map<String, String> p) throws IOException {
		String reqtype = p.getOrDefault("reqtype", "");
		String action = p.getOrDefault("action", "");
		String ext = p.getOrDefault("extension", "");
		switch (reqtype) {
			case "QUEUE":
				if (action.equals("add")) {
					members.computeIfAbsent(p.getOrDefault("id", ""), k -> new LinkedHashSet<>()).add(ext);
				} else if (action.equals("del") && members.containsKey(p.getOrDefault("id", ""))) {
					members.get(p.get("id")).remove(ext);
				}
				return "OK";
			case "AGENT":
				if (action.equals("pause")) {
					paused.add(ext);
				} else if (action.equals("unpause")) {
					paused.remove(ext);
				}
				return "OK";
			case "INFO":
				Map<String, String> m = new LinkedHashMap<>();
				if ("queues".equals(p.get("info"))) {
					for (String q : members.keySet()) {
						m.put(q, "" + members.get(q).size());
					}
				} else if ("agentsConnected".equals(p.get("info"))) {
					for (String a : members.getOrDefault(p.getOrDefault("queue", ""), new LinkedHashSet<>())) {
						m.put(a, paused.contains(a) ? "paused" : "ready");
					}
				}
				return JSON.writeValueAsString(m);
			case "CHANNELS":
				List<List<String>> rows = new ArrayList<>();
				for (Map.Entry<String, String> c : channels.entrySet()) {
					// 14 columns: the channel first, the call id last
					List<String> row = new ArrayList<>(Arrays.asList(new String[14]));
					for (int i = 0; i < 14; i++) {
						row.set(i, "");
					}
					row.set(0, "Output: " + c.getValue());
					row.set(13, c.getKey());
					rows.add(row);
				}
				return JSON.writeValueAsString(rows);
			case "HANGUP":
				channels.values().remove(p.getOrDefault("channel", ""));
				return "OK";
			default:
				return "OK";
		}
	}
}
