package ch.garlevan.app.queuemetrics.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.transaction.servlets.TpfDispatcher;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one JSON service, named by the init parameter "service" (a subclass of
 * JsonSvcV2_InSessionSvc or of BaseJsonService); web.xml maps one URL per service.
 * Each request gets a new instance of the service and one JDBC connection (JDBC_URL, JDBC_DRIVER
 * as for the dispatcher). The reply is the object the service returns, as JSON; a session without
 * a logged-on user gets a NO_SESSION reply, any failure an ERROR reply with its message.
 */
public class JsonSvcServlet extends HttpServlet {

	private static final Logger logger = LoggerFactory.getLogger(JsonSvcServlet.class);

	private Class<?> service = null;

	@Override
	public void init() throws ServletException {
		String name = getInitParameter("service");
		try {
			service = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new ServletException("Unknown JSON service: " + name, e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		req.setCharacterEncoding("UTF-8");
		Object out;
		try {
			out = run(req);
		} catch (Exception e) {
			logger.error("JSON service " + service.getName() + ": " + U.stringifyException(e));
			out = new Reply().setup(OutputReply.Status.ERROR, 0);
			((Reply) out).message = e.getMessage();
		}
		String json;
		try {
			json = GarlevanJsonSerializer.toJson(out);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		resp.setContentType("application/json;charset=UTF-8");
		resp.setHeader("Cache-Control", "no-cache");
		resp.getWriter().write(json);
	}

	private Object run(HttpServletRequest req) throws Exception {
		ServletContext sc = getServletContext();
		Object svc = service.getDeclaredConstructor().newInstance();
		if (svc instanceof JsonSvcV2_InSessionSvc) {
			JsonSvcV2_InSessionSvc<?> s = (JsonSvcV2_InSessionSvc<?>) svc;
			s.setRequest(req);
			try (Connection conn = TpfDispatcher.connect(sc)) {
				return s.answer(req, sc, conn);
			}
		}
		BaseJsonService s = (BaseJsonService) svc;
		LUser u = (LUser) req.getSession().getAttribute("TPF_USER");
		if (u == null || !u.userLoggedOn()) {
			return noSession("No user logged on");
		}
		try (Connection conn = TpfDispatcher.connect(sc)) {
			s.setup(req, sc, conn);
			return s.perform();
		}
	}

	/** The reply for a caller who is not allowed in. */
	public static OutputReply noSession(String message) {
		Reply r = new Reply();
		r.setup(OutputReply.Status.NO_SESSION, 0);
		r.message = message;
		return r;
	}

	/** A reply with nothing but the status and message. */
	public static class Reply extends OutputReply {
	}
}
