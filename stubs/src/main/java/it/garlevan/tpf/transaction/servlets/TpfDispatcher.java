/*
 * Stand-in for the TPF framework's dispatcher servlet, written from what this project's processors,
 * views and links expect of it.
 */
package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LErrors;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a verb: {@code /tpf} with TPF_VERBO (and TPF_XPAR1), or {@code <verb>.do}, where a bare
 * query string without '=' becomes TPF_XPAR1. Every request parameter is copied into the session's
 * LContext, but for SYS_ names. The verb map {@code /WEB-INF/tpf-verbs.properties} names, per verb, the processors to
 * run in order ({@code <verb>.run}, comma separated) and the view to forward to
 * ({@code <verb>.view}, or {@code <verb>.view.<SYS_DESTINAZIONE>} when that is set). A session that is
 * not logged on runs only the verbs marked {@code <verb>.open = true}; a user without the key of
 * {@code <verb>.key} is refused (a translated message in TPF_ERRORI). Both go to the start routing.
 * One JDBC connection per request, from JDBC_URL / JDBC_DRIVER (context parameters, or the system
 * properties qm.jdbc.url / qm.jdbc.driver), which are also kept as servlet-context attributes.
 */
public class TpfDispatcher extends HttpServlet {

	private static final Logger logger = LoggerFactory.getLogger(TpfDispatcher.class);
	public static final String ERROR_PAGE = "/sys_errore_jsp.jsp";

	private final Properties verbs = new Properties();

	@Override
	public void init() throws ServletException {
		ServletContext sc = getServletContext();
		setting(sc, "JDBC_URL", "qm.jdbc.url");
		setting(sc, "JDBC_DRIVER", "qm.jdbc.driver");
		try (InputStream is = sc.getResourceAsStream("/WEB-INF/tpf-verbs.properties")) {
			if (is != null) verbs.load(is);
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	private static void setting(ServletContext sc, String name, String sysProp) {
		String v = System.getProperty(sysProp, sc.getInitParameter(name));
		if (v != null) sc.setAttribute(name, v);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		HttpSession ses = req.getSession();
		LContext ctx = (LContext) ses.getAttribute("TPF_CONTESTO");
		if (ctx == null) {
			ctx = new LContext();
			ses.setAttribute("TPF_CONTESTO", ctx);
		}
		LUser lu = (LUser) ses.getAttribute("TPF_USER");
		if (lu == null) ses.setAttribute("TPF_USER", lu = new LUser());

		String verb = req.getParameter("TPF_VERBO");
		String path = req.getServletPath();
		if (path.endsWith(".do")) verb = path.substring(path.lastIndexOf('/') + 1, path.length() - 3);
		if (verb == null || !verbs.containsKey(verb + ".view")) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown verb: " + verb);
			return;
		}
		String key = verbs.getProperty(verb + ".key", "");
		if (lu.userLoggedOn() ? !lu.hasKey(key) : !"true".equals(verbs.getProperty(verb + ".open"))) {
			if (lu.userLoggedOn()) setError(ses, k(ses, "tpf_key_refused") + " " + key);
			req.getRequestDispatcher("/qm_start.do").forward(req, resp);
			return;
		}

		ctx.putS("TPF_XPAR1", "");
		ctx.putS("SYS_DESTINAZIONE", "");
		for (Enumeration<String> en = req.getParameterNames(); en.hasMoreElements();) {
			String p = en.nextElement();
			// SYS_ names are the program's own state (e.g. the licence's expiry): no request sets them.
			if (!p.startsWith("SYS_")) ctx.putS(p, req.getParameter(p));
		}
		String qs = req.getQueryString();
		if (qs != null && qs.length() > 0 && qs.indexOf('=') < 0) ctx.putS("TPF_XPAR1", qs);
		ctx.putS("TPF_VERBO", verb);

		ServletContext sc = getServletContext();
		String view;
		try {
			runProcessors(verb, req, sc);
			view = view(verb, ctx.getS("SYS_DESTINAZIONE"));
		} catch (UserException ue) {
			logger.info("Verb {}: {}", verb, ue.getMessage());
			setError(ses, ue.isTranslationKey() ? k(ses, ue.getMessage()) : ue.getMessage());
			view = view(verb, ctx.getS("SYS_DESTINAZIONE"));
		} catch (Exception e) {
			logger.error("Verb " + verb + " failed", e);
			req.setAttribute("javax.servlet.error.exception", e);
			req.setAttribute("javax.servlet.jsp.jspException", e);
			view = ERROR_PAGE;
		}
		req.getRequestDispatcher(view).forward(req, resp);
	}

	private void runProcessors(String verb, HttpServletRequest req, ServletContext sc) throws Exception {
		String run = verbs.getProperty(verb + ".run", "").trim();
		if (run.length() == 0) return;
		try (Connection conn = connect(sc)) {
			for (String cls : run.split(",")) {
				TpfProcessorInterface p = (TpfProcessorInterface) Class.forName(cls.trim())
						.getDeclaredConstructor().newInstance();
				p.doRun(req, sc, conn);
			}
		}
	}

	/** A new connection to the database of JDBC_URL / JDBC_DRIVER (kept by init as context attributes). */
	public static Connection connect(ServletContext sc) throws Exception {
		String drv = (String) sc.getAttribute("JDBC_DRIVER");
		if (drv != null && drv.length() > 0) Class.forName(drv);
		return DriverManager.getConnection((String) sc.getAttribute("JDBC_URL"));
	}

	/** The message the next view shows (TPF_ERRORI). */
	public static void setError(HttpSession ses, String text) {
		LErrors err = new LErrors();
		err.setError(text);
		ses.setAttribute("TPF_ERRORI", err);
	}

	/** The session's text of a translation key, or the key while the session has no decoder. */
	private static String k(HttpSession ses, String key) {
		LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
		return (dec == null) ? key : dec.k(key);
	}

	private String view(String verb, String dest) {
		return verbs.getProperty(verb + ".view." + dest, verbs.getProperty(verb + ".view"));
	}
}
