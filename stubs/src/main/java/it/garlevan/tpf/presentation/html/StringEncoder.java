/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.StringEncoder,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html;

import java.util.function.UnaryOperator;

/**
 * A way of encoding text for one place in a page or file; the factories give the encoders,
 * process() applies one.
 */
public class StringEncoder {

	private final UnaryOperator<String> f;

	private StringEncoder(UnaryOperator<String> f) {
		this.f = f;
	}

	public String process(String in) {
		return f.apply((in == null) ? "" : in);
	}

	/**
	 * A whole JavaScript string argument, quotes included ('...'). It holds no raw " or ', so
	 * it can also stand inside an HTML attribute; & and ; are left as they are.
	 */
	public static StringEncoder asJavascriptParm() {
		return new StringEncoder(s -> {
			StringBuilder sb = new StringBuilder("'");
			for (char c : s.toCharArray()) {
				switch (c) {
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\x27");
					break;
				case '"':
					sb.append("\\x22");
					break;
				case '<':
					sb.append("\\x3C");
					break;
				case '>':
					sb.append("\\x3E");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					sb.append(c);
				}
			}
			return sb.append("'").toString();
		});
	}

	/** Keeps only the characters listed in allowedChars. */
	public static StringEncoder removeNotIncluded(String allowedChars) {
		return new StringEncoder(s -> {
			StringBuilder sb = new StringBuilder();
			for (char c : s.toCharArray()) {
				if (allowedChars.indexOf(c) >= 0) {
					sb.append(c);
				}
			}
			return sb.toString();
		});
	}

	/** The value of a key=value line of a .properties file (UTF-8). */
	public static StringEncoder toPropertyEntry() {
		return new StringEncoder(s -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case ' ':
					sb.append(i == 0 ? "\\ " : " ");
					break;
				default:
					sb.append(c);
				}
			}
			return sb.toString();
		});
	}
}
