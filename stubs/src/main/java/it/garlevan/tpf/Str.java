/* Stand-in for the TPF framework class it.garlevan.tpf.Str,
   written from its callers in this project. */
package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.tuples.TupS;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String helpers.
 */
public class Str {

	private Str() {
	}

	/** Joins the parts as text. */
	public static String str(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object o : parts) {
			sb.append(o);
		}
		return sb.toString();
	}

	/** null as "". */
	public static String s(String x) {
		return (x == null) ? "" : x;
	}

	/** Splits at each occurrence of sep (literal text); empty pieces are left out. */
	public static List<String> split(String text, String sep) {
		return U.split(text, sep);
	}

	/**
	 * Splits at the first max-1 occurrences of sep (literal text), so the result has at most
	 * max parts; the last part keeps the rest.
	 */
	public static List<String> splitMax(String s, String sep, int max) {
		List<String> l = new ArrayList<>();
		int from = 0;
		int at;
		while (l.size() < max - 1 && (at = s.indexOf(sep, from)) >= 0) {
			l.add(s.substring(from, at));
			from = at + sep.length();
		}
		l.add(s.substring(from));
		return l;
	}

	/** Splits at the first sep: first is what comes before, last what comes after ("" when no sep). */
	public static TupS splitInTwo(String text, String sep) {
		int at = text.indexOf(sep);
		if (at < 0) {
			return new TupS(text, "");
		}
		return new TupS(text.substring(0, at), text.substring(at + sep.length()));
	}

	public static String join(List<String> parts, String sep) {
		return String.join(sep, parts);
	}

	/** An unmodifiable list of the items. */
	public static List<String> iListOf(String... items) {
		return List.copyOf(Arrays.asList(items));
	}

	/** Removes prefix from the start of s, if it is there. */
	public static String ensureDoesntStartWith(String s, String prefix) {
		return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
	}

	/** Replaces every occurrence of what (literal text) with with. */
	public static String replace(String src, String what, String with) {
		return src.replace(what, with);
	}

	/** Escapes text for HTML: & < > " '. */
	public static String safeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** URL-encodes text (UTF-8, form style: a space becomes '+'). */
	public static String urlencode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
