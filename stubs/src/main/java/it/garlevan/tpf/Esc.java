/* Stand-in for the TPF framework class it.garlevan.tpf.Esc,
   written from its callers in this project. */
package it.garlevan.tpf;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Escaping helpers.
 */
public class Esc {

	private Esc() {
	}

	/** Removes the HTML tags, keeping the text between them. */
	public static String stripHTMLTags(String html) {
		return html.replaceAll("<[^>]*>", "");
	}

	/** Decodes URL-encoded text (UTF-8). */
	public static String urldecode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
