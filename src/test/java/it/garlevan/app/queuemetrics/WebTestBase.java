package it.garlevan.app.queuemetrics;

import ch.garlevan.app.queuemetrics.reports.live.Presentialist;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs the web application in an embedded Jetty on a free port against a fresh test database
 * (the database of the system property qm.jdbc.url, dropped and created anew), and talks to it
 * over HTTP as a browser does, keeping the session cookie.
 */
public abstract class WebTestBase {

	protected static final String JDBC = System.getProperty("qm.jdbc.url",
			"jdbc:mysql://127.0.0.1:3306/qm_test?user=qm&password=qm");
	protected static Server server;
	protected static String base;
	protected HttpClient http = newSession();

	/** A browser with no cookie yet: a new session. */
	protected static HttpClient newSession() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	/** What a test does while it may change the app's configuration.properties. */
	protected interface Body {
		void run() throws Exception;
	}

	/** Runs body, then puts configuration.properties back as it was and empties its cache. */
	protected static void keepingConfig(Body body) throws Exception {
		Path cfg = Path.of("src/main/webapp/WEB-INF/configuration.properties");
		String original = Files.readString(cfg);
		try {
			body.run();
		} finally {
			Files.writeString(cfg, original);
			PropsCache.getInstance().reset();
		}
	}

	/** An empty database, with no table at all; the RAM caches of the old one are emptied too. */
	protected static void emptyDatabase() throws Exception {
		QlogSingletonHandler.getInstance().reset();
		SqlCache.getInstance().reset();
		Presentialist.getInstance().reset();
		AliasCache.getInstance().reset();
		Interner.reset();
		String db = JDBC.replaceAll("^.*/([^/?]+)\\?.*$", "$1");
		try (Connection c = DriverManager.getConnection(JDBC.replace("/" + db + "?", "/?"));
				Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + db);
			st.execute("CREATE DATABASE " + db);
		}
	}

	/** A database built by the updater chain, as RunDbUpdater builds it. */
	protected static void updatedDatabase() throws Exception {
		emptyDatabase();
		dbUpdater du = new dbUpdater();
		du.setJdbcUri(JDBC);
		du.doUpdate();
	}

	protected static void sql(String s) throws Exception {
		try (Connection c = DriverManager.getConnection(JDBC); Statement st = c.createStatement()) {
			st.execute(s);
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		if (server != null) return;
		System.setProperty("qm.jdbc.url", JDBC);
		server = new Server();
		ServerConnector conn = new ServerConnector(server);
		conn.setHost("127.0.0.1");
		server.addConnector(conn);
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		ctx.setParentLoaderPriority(true);
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp[^/]*\\.jar$");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + conn.getLocalPort();
	}

	@AfterAll
	static void keepServer() {
		// One server serves every test class of the run.
	}

	protected String get(String path) throws Exception {
		HttpRequest r = HttpRequest.newBuilder(URI.create(base + path)).GET().build();
		return http.send(r, HttpResponse.BodyHandlers.ofString()).body();
	}

	/** A form post, as the pages' startTransaction sends it; pairs of name and value. */
	protected String post(String path, String... nameValue) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < nameValue.length; i += 2) {
			if (b.length() > 0) b.append('&');
			b.append(URLEncoder.encode(nameValue[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(nameValue[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest r = HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(b.toString())).build();
		return http.send(r, HttpResponse.BodyHandlers.ofString()).body();
	}

	protected String logon(String login, String password) throws Exception {
		get("/qm_start.do");
		return post("/tpf", "TPF_VERBO", "qm_logon", "TPF_XPAR1", "", "LOGON_login", login, "LOGON_password", password);
	}
}
