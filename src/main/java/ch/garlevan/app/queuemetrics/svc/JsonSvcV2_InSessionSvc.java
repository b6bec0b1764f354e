package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base of the JSON services that run inside the user's session (version 2).
 * The servlet (JsonSvcServlet) makes a new instance per request, calls setRequest (where the
 * service reads its JSON input, usually through doLoadFromJsonParm) and then answer: a session
 * without a logged-on user, or a user lacking one of withSecurityKeys(), gets a NO_SESSION reply;
 * otherwise processRequest runs with the session's user, context and decoder, the configuration,
 * the request's connection and the servlet context, and its result is the reply.
 *
 * @param <I> the class of the JSON input
 */
public abstract class JsonSvcV2_InSessionSvc<I> {

	private I input = null;
	private boolean withInput = true;
	private HttpSession session = null;
	private ServletContext servletContext = null;
	private Connection connection = null;
	private LProperties props = null;

	/** The security keys the user must hold; the empty key is always held. */
	public abstract String[] withSecurityKeys();

	public abstract void setRequest(HttpServletRequest request) throws TpfException;

	public abstract Object processRequest() throws TechException;

	/**
	 * Keeps the session whose objects the service works on.
	 * @param withInput false for a service called without a JSON input
	 */
	protected void setHttpSession(HttpSession s, boolean withInput) throws TpfException {
		this.session = s;
		this.withInput = withInput;
	}

	/**
	 * Reads the JSON text of a request parameter as the input. When it cannot be read the input
	 * stays null and the error is thrown.
	 */
	protected void doLoadFromJsonParm(HttpServletRequest req, String paramName, Class<? extends I> cls) throws TpfException {
		setHttpSession(req.getSession(), true);
		input = null;
		String json = req.getParameter(paramName);
		if (json == null || json.trim().isEmpty()) {
			throw new TechException("Missing JSON parameter: " + paramName);
		}
		input = GarlevanJsonSerializer.fromJson(json, cls);
	}

	protected I getInput() {
		return input;
	}

	protected void setInput(I input) {
		this.input = input;
	}

	/**
	 * Runs the service for the servlet: checks the user and its keys, then processRequest.
	 * @return the object to send back as JSON
	 */
	public Object answer(HttpServletRequest req, ServletContext ctx, Connection conn) throws TechException {
		if (session == null) {
			session = req.getSession();
		}
		this.servletContext = ctx;
		this.connection = conn;
		LUser u = getUser();
		if (u == null || !u.userLoggedOn()) {
			return JsonSvcServlet.noSession("No user logged on");
		}
		for (String key : withSecurityKeys()) {
			if (!u.hasKey(key)) {
				return JsonSvcServlet.noSession("Missing security key: " + key);
			}
		}
		props = FA.props(ctx);
		return processRequest();
	}

	protected Connection getConnection() {
		return connection;
	}

	protected LDecoder getDecoder() {
		return (LDecoder) session.getAttribute("TPF_DECODER");
	}

	protected LUser getUser() {
		return (LUser) session.getAttribute("TPF_USER");
	}

	/** The session's context; made when the session has none yet. */
	protected LContext getLContext() {
		LContext c = (LContext) session.getAttribute("TPF_CONTESTO");
		if (c == null) {
			c = new LContext();
			session.setAttribute("TPF_CONTESTO", c);
		}
		return c;
	}

	/** The configuration, a copy for this request. */
	protected LProperties getProps() {
		return props;
	}

	protected ServletContext getServletContext() {
		return servletContext;
	}
}
