package ch.garlevan.app.queuemetrics.gwt.server;

/**
 * A JSON service that reads plain request parameters.
 */
public abstract class BaseJsonDoService extends BaseJsonService {

	/** A request parameter; "" when it is missing. */
	protected String getS(String paramName) {
		String v = request.getParameter(paramName);
		return (v == null) ? "" : v;
	}
}
