package it.garlevan.app.queuemetrics.agaw.classRunner;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esegue dei processori TPF fuori dal servlet container, come farebbe il dispatcher per una
 * richiesta: una richiesta, una sessione e un servlet context finti (fatti qui), con la
 * sessione che contiene il contesto getObContext(), il decoder e l'utente configurato, che viene
 * loggato con la sua password. Il servlet context legge i file della web-app setWebapp().
 * <p>
 * Uso: setJdbcUrl (o setJdbcConnection), setWebapp, setUserName, addClass...; poi
 * initContextPreFlight(), runTransaction(), shutdownContextPostFlight(). Un processore che
 * fallisce ferma quelli dopo di lui: everythingOkay() e' false e getRunErrors() dice perche'.
 */
public class ClassRunner {

	private static final Logger logger = LoggerFactory.getLogger(ClassRunner.class);

	public static final String JDBC_DRIVER = "org.mariadb.jdbc.Driver";

	private String jdbcUrl = "";
	private Connection conn = null;
	private boolean ownConnection = false;
	private String webapp = ".";
	private String userName = "";
	private String password = "";
	private final ArrayList<String> classes = new ArrayList<String>();

	private final LContext obContext = new LContext();
	private ServletContext servletContext = null;
	private HttpSession session = null;
	private HttpServletRequest request = null;

	private boolean okay = false;
	private final StringBuilder errors = new StringBuilder();
	private int runLengthMs = 0;

	public ClassRunner() {
	}

	public void setJdbcUrl(String url) {
		this.jdbcUrl = url;
	}

	/** A connection of the caller's: used as it is and never closed here. */
	public void setJdbcConnection(Connection c) {
		this.conn = c;
		this.ownConnection = false;
	}

	/** The folder of the web application (the one holding WEB-INF). */
	public void setWebapp(String path) {
		this.webapp = path;
	}

	public void setUserName(String login, String password) {
		this.userName = login;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void addClass(String fqcn) {
		classes.add(fqcn);
	}

	/** The context the processors read and write; the same object before and after the run. */
	public LContext getObContext() {
		return obContext;
	}

	/**
	 * Opens the connection (unless one was given), builds the session and logs the user on.
	 */
	public void initContextPreFlight() throws Exception {
		if (conn == null) {
			conn = SQL.openConnection(JDBC_DRIVER, jdbcUrl);
			ownConnection = true;
		}
		servletContext = buildServletContext();
		session = buildSession(servletContext);
		request = buildRequest(session, servletContext);
		session.setAttribute("TPF_CONTESTO", obContext);

		LProperties props = new LProperties();
		props.load(servletContext);
		LogOn lo = new LogOn(conn, U.cint(props.getS("pwd.minAllowedLevel", "1")),
				U.cint(props.getS("pwd.defaultLevel", "1")));
		LUser lu = lo.autenticaUser(userName, password);
		session.setAttribute("TPF_USER", lu);
		start.initOggettiContesto(session, servletContext, null);
	}

	/**
	 * Runs the classes in the order added, each a new instance.
	 */
	public void runTransaction() throws Exception {
		if (request == null) {
			throw new TechException("ClassRunner: initContextPreFlight was not run");
		}
		long t0 = System.currentTimeMillis();
		okay = true;
		for (String c : classes) {
			TpfProcessorInterface p = (TpfProcessorInterface) Class.forName(c).getDeclaredConstructor().newInstance();
			try {
				p.doRun(request, servletContext, conn);
			} catch (Exception e) {
				logger.error("ClassRunner: " + c + " failed", e);
				okay = false;
				errors.append(c).append(": ").append(e.toString()).append("\n");
				break;
			}
		}
		runLengthMs = (int) (System.currentTimeMillis() - t0);
	}

	/** Closes the connection it opened. */
	public void shutdownContextPostFlight() {
		if (ownConnection && conn != null) {
			try {
				SQL.closeConnection(conn);
			} catch (TechException e) {
				logger.warn("ClassRunner: " + e.getMessage());
			}
			conn = null;
		}
	}

	public boolean everythingOkay() {
		return okay;
	}

	public int getRunLengthMs() {
		return runLengthMs;
	}

	public String getRunErrors() {
		return errors.toString();
	}

	/* ******* Gli oggetti del servlet container, finti: solo quello che i processori usano ******* */

	private ServletContext buildServletContext() {
		final HashMap<String, Object> attr = new HashMap<String, Object>();
		if (jdbcUrl.length() > 0) {
			attr.put("JDBC_URL", jdbcUrl);
			attr.put("JDBC_DRIVER", JDBC_DRIVER);
		}
		return (ServletContext) fake(ServletContext.class, attr, (proxy, m, a) -> {
			switch (m.getName()) {
			case "getRealPath":
				return new File(webapp, (String) a[0]).getPath();
			case "getResourceAsStream":
				File f = new File(webapp, (String) a[0]);
				return f.isFile() ? new FileInputStream(f) : null;
			case "getContextPath":
				return "";
			case "log":
				logger.info(String.valueOf(a[0]));
				return null;
			default:
				return NOT_HANDLED;
			}
		});
	}

	private HttpSession buildSession(final ServletContext sc) {
		return (HttpSession) fake(HttpSession.class, new HashMap<String, Object>(), (proxy, m, a) -> {
			switch (m.getName()) {
			case "getId":
				return "classrunner";
			case "getServletContext":
				return sc;
			default:
				return NOT_HANDLED;
			}
		});
	}

	private HttpServletRequest buildRequest(final HttpSession s, final ServletContext sc) {
		return (HttpServletRequest) fake(HttpServletRequest.class, new HashMap<String, Object>(), (proxy, m, a) -> {
			switch (m.getName()) {
			case "getSession":
				return s;
			case "getServletContext":
				return sc;
			case "getRemoteAddr":
				return "127.0.0.1";
			case "getContextPath":
				return "";
			case "getScheme":
				return "http";
			case "getServerName":
				return "localhost";
			case "getServerPort":
				return 80;
			case "getLocale":
				return Locale.getDefault();
			case "getParameterNames":
			case "getHeaderNames":
				return Collections.emptyEnumeration();
			default:
				return NOT_HANDLED;
			}
		});
	}

	private static final Object NOT_HANDLED = new Object();

	/**
	 * An object of the interface: getAttribute / setAttribute / removeAttribute /
	 * getAttributeNames on the map, the methods the handler answers, and for any other method
	 * null, 0 or false.
	 */
	private static Object fake(Class<?> iface, final HashMap<String, Object> attr, final InvocationHandler h) {
		return Proxy.newProxyInstance(ClassRunner.class.getClassLoader(), new Class<?>[] { iface }, (proxy, m, a) -> {
			switch (m.getName()) {
			case "getAttribute":
				return attr.get(a[0]);
			case "setAttribute":
				attr.put((String) a[0], a[1]);
				return null;
			case "removeAttribute":
				attr.remove(a[0]);
				return null;
			case "getAttributeNames":
				return Collections.enumeration(new ArrayList<String>(attr.keySet()));
			case "toString":
				return "ClassRunner " + iface.getSimpleName();
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == a[0];
			default:
				Object r = h.invoke(proxy, m, a);
				if (r != NOT_HANDLED) {
					return r;
				}
				Class<?> t = m.getReturnType();
				if (t == boolean.class) {
					return false;
				} else if (t == int.class || t == long.class) {
					return t == long.class ? (Object) 0L : (Object) 0;
				}
				return null;
			}
		});
	}
}
