/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.XssFilter,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.Str;

/**
 * Encodes values written into HTML.
 */
public class XssFilter {

	private XssFilter() {
	}

	/** Escapes & < > " ' for HTML text and attribute values. */
	public static String encodeToHtml(String s) {
		return Str.safeHtml(s);
	}
}
