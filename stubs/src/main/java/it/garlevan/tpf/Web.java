/* Stand-in for the TPF framework class it.garlevan.tpf.Web,
   written from its callers in this project. */
package it.garlevan.tpf;

import javax.servlet.http.HttpServletRequest;

/**
 * Addresses of the web application and of the client.
 */
public class Web {

	private Web() {
	}

	/** The context path of the web application, e.g. "/qm" ("" at the root). */
	public static String getWebApp(HttpServletRequest req) {
		return req.getContextPath();
	}

	/** The path of the web application with a trailing '/', e.g. "/qm/". */
	public static String getWebappURI(HttpServletRequest req) {
		return req.getContextPath() + "/";
	}

	/** The absolute URL of the web application, e.g. "http://host:8080/qm", with a trailing '/' if asked. */
	public static String getWebappUrl(HttpServletRequest req, boolean withTrailingSlash) {
		StringBuilder sb = new StringBuilder();
		sb.append(req.getScheme()).append("://").append(req.getServerName());
		int port = req.getServerPort();
		boolean defaultPort = (port == 80 && req.getScheme().equals("http"))
				|| (port == 443 && req.getScheme().equals("https"));
		if (!defaultPort) {
			sb.append(':').append(port);
		}
		sb.append(req.getContextPath());
		if (withTrailingSlash) {
			sb.append('/');
		}
		return sb.toString();
	}

	/** The client's address: the first one of X-Forwarded-For when a proxy set it, else the peer's. */
	public static String getRealRemoteIp(HttpServletRequest req) {
		String xff = req.getHeader("X-Forwarded-For");
		if (xff != null && !xff.trim().isEmpty()) {
			return xff.split(",")[0].trim();
		}
		return req.getRemoteAddr();
	}
}
