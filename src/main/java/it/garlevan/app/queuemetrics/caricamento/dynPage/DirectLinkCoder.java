package it.garlevan.app.queuemetrics.caricamento.dynPage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a direct link to a report: a set of report parameters (code = value) written after a
 * base URL as a query string. Setting a code again replaces its value.
 */
public class DirectLinkCoder {

	private final Map<String, String> items = new LinkedHashMap<String, String>();

	public DirectLinkCoder() {
	}

	public DirectLinkCoder addItemByCode(String code, String value) {
		items.put(code, (value == null) ? "" : value);
		return this;
	}

	/**
	 * The base URL followed by code=value pairs, URL-encoded (no quote can come out, so the link
	 * fits inside a JS string).
	 */
	public String encodeShort(String baseUrl) {
		StringBuilder sb = new StringBuilder(baseUrl);
		boolean first = true;
		for (Map.Entry<String, String> e : items.entrySet()) {
			if (!first) sb.append("&");
			sb.append(enc(e.getKey())).append("=").append(enc(e.getValue()));
			first = false;
		}
		return sb.toString();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("'", "%27").replace("*", "%2A");
	}
}
