package it.garlevan.app.queuemetrics.html;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The script and style tags every full page loads first in its head.
 */
public class AssetManager {

	public static final String BASE_JS = "/js/qm-base.js";

	/** The application's base script, not cached across versions. */
	public static String basicBundle(HttpSession session, ServletContext app, HttpServletRequest request) {
		return NoCache.importJs(request, BASE_JS);
	}

	/** Extra tags for a page under development; this build has none. */
	public static String hotReload(HttpSession session, ServletContext app, HttpServletRequest request) {
		return "";
	}
}
