package ch.garlevan.app.queuemetrics.reports.filters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filter helpers over the information record of a call.
 */
public class PF_InfoRecord {

	/**
	 * Reads a skill list such as "english:2,sales:1" (entries separated by commas or pipes, name
	 * and level by a colon) into skill name and level, in the order given. An entry without a
	 * level gets level "1"; blank entries are skipped.
	 */
	public static Map<String, String> parseSkills(String skills) {
		Map<String, String> m = new LinkedHashMap<>();
		if (skills == null) {
			return m;
		}
		for (String entry : skills.split("[,|]")) {
			String e = entry.trim();
			if (e.isEmpty()) {
				continue;
			}
			int p = e.indexOf(':');
			if (p < 0) {
				m.put(e, "1");
			} else {
				m.put(e.substring(0, p).trim(), e.substring(p + 1).trim());
			}
		}
		return m;
	}
}
