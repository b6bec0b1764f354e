/*
 * Sends requests to the MirtaPBX/EnSwitch HTTP API and returns the body of each answer. A caller
 * builds a client, adds name and value pairs with addParm, then calls runQuery; buildUrl joins the
 * access key, the tenant when it is not empty, and the pairs in the order they were added. The
 * pairs are instance state shared between calls, so one request's parameters must be complete
 * before runQuery, and each request starts empty.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.enswitch;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client of the MirtaPBX/EnSwitch HTTP API. Parameters are gathered with addParm; runQuery
 * sends them, with the access key and the tenant, as a GET to the base URL, returns the body of
 * the answer and forgets them, so the next request starts empty.
 */
public class MirtaHttpClient {

	private static final Logger logger = LoggerFactory.getLogger(MirtaHttpClient.class);

	private final String baseUrl;
	private final String key;
	private final String tenant;
	/**
	 * Pairs in the order they were added; runQuery clears them before sending, so a failed request
	 * loses them as well.
	 */
	private final List<String[]> parms = new ArrayList<String[]>();
	private boolean verbose = false;
	/**
	 * One HttpClient per instance with a 10 second connect limit; runQuery adds a 30 second limit
	 * on the whole request.
	 */
	private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	private MirtaHttpClient(String baseUrl, String key, String tenant) {
		this.baseUrl = baseUrl;
		this.key = key;
		this.tenant = tenant;
	}

	public static MirtaHttpClient build(String baseUrl, String key, String tenant) {
		return new MirtaHttpClient(baseUrl, key, tenant);
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public MirtaHttpClient addParm(String name, String value) {
		parms.add(new String[] { name, (value == null) ? "" : value });
		return this;
	}

	/** The URL of the request made of the parameters gathered so far. */
	String buildUrl() {
		StringBuilder sb = new StringBuilder(baseUrl);
		// A base URL that already has a query string is continued with '&', e.g. a base ending in
		// "?x=1" goes on with "&key=".
		sb.append(baseUrl.contains("?") ? "&" : "?");
		sb.append("key=").append(enc(key));
		// key and tenant are encoded here and tenant is read here, so build needs both non-null;
		// an empty tenant is left out of the URL.
		if (!tenant.isEmpty()) {
			sb.append("&tenant=").append(enc(tenant));
		}
		for (String[] p : parms) {
			// URLEncoder form-encodes in UTF-8, so a space becomes '+' and '&' becomes "%26".
			sb.append("&").append(enc(p[0])).append("=").append(enc(p[1]));
		}
		return sb.toString();
	}

	public String runQuery() throws TechException {
		String url = buildUrl();
		parms.clear();
		if (verbose) {
			// The encoded key is masked in the logged URL; the answer body is logged as it came.
			logger.info("MirtaPBX request: " + url.replace(enc(key), "***"));
		}
		try {
			HttpRequest r = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
			HttpResponse<String> res = http.send(r, HttpResponse.BodyHandlers.ofString());
			// Any status other than 200 is an error, other 2xx codes included, and the body is
			// then not returned.
			if (res.statusCode() != 200) {
				throw new TechException("MirtaPBX answered HTTP " + res.statusCode() + " to " + baseUrl);
			}
			if (verbose) {
				logger.info("MirtaPBX answer: " + res.body());
			}
			return res.body();
		} catch (IOException e) {
			throw new TechException("MirtaPBX request to " + baseUrl + " failed: " + e, e);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so code above still sees that the thread was
			// interrupted.
			Thread.currentThread().interrupt();
			throw new TechException("MirtaPBX request to " + baseUrl + " interrupted", e);
		} catch (IllegalArgumentException e) {
			throw new TechException("MirtaPBX base URL not valid: " + baseUrl, e);
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
