package ch.garlevan.app.queuemetrics.gwt.server;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * Base of the JSON services that read their input from request parameters holding JSON.
 * The servlet (JsonSvcServlet) makes a new instance per request, fills in the session's
 * context, user and decoder, the request's connection and the servlet context through setup,
 * and sends back what perform returns, as JSON.
 */
public abstract class BaseJsonService {

	protected HttpServletRequest request = null;
	protected ServletContext context = null;
	protected Connection conn = null;
	protected LContext oC = null;
	protected LUser oU = null;
	protected LDecoder oDec = null;

	public abstract Object perform() throws TechException;

	public abstract Logger getLogger();

	/** Called by the servlet before perform. */
	public void setup(HttpServletRequest req, ServletContext ctx, Connection conn) {
		this.request = req;
		this.context = ctx;
		this.conn = conn;
		this.oC = (LContext) req.getSession().getAttribute("TPF_CONTESTO");
		if (oC == null) {
			oC = new LContext();
			req.getSession().setAttribute("TPF_CONTESTO", oC);
		}
		this.oU = (LUser) req.getSession().getAttribute("TPF_USER");
		this.oDec = (LDecoder) req.getSession().getAttribute("TPF_DECODER");
	}

	/** The JSON text of a request parameter, read as an object of the class. */
	protected Object getJsonObject(String paramName, Class<?> cls) throws TechException {
		String json = request.getParameter(paramName);
		if (json == null || json.trim().isEmpty()) {
			throw new TechException("Missing JSON parameter: " + paramName);
		}
		return GarlevanJsonSerializer.fromJson(json, cls);
	}

	public static String toJson(Object o) throws TechException {
		return GarlevanJsonSerializer.toJson(o);
	}
}
