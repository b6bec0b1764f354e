/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.HtmlGenerator,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;

/**
 * Form widgets whose values come from the context: a field named x shows the context value x.
 * Buttons and image buttons start a transaction through the page's JS startTransaction(verb, data).
 */
public class HtmlGenerator {

	protected LContext ctx;
	protected LDecoder dec;

	public HtmlGenerator(LContext ctx, LDecoder dec) {
		this.ctx = ctx;
		this.dec = dec;
	}

	public String textBox(String name, boolean enabled, String style, int maxlen) {
		return "<INPUT CLASS='Input' TYPE='text' NAME=\"" + name + "\" ID=\"" + name + "\" VALUE=\""
				+ XssFilter.encodeToHtml(ctx.getS(name)) + "\" MAXLENGTH='" + maxlen + "'" + style(style)
				+ (enabled ? "" : " READONLY") + ">\n";
	}

	/** A combo of the lookup list selector of the decoder. */
	public String combo(String name, boolean enabled, String style, String selector, String defaultValue) {
		return options(name, enabled, style, dec.keysAsArrayList(selector), dec.valuesAsArrayList(selector),
				defaultValue);
	}

	/** A combo of the rows of a table: keyCol gives the value, valueCol the text. */
	public String combo(String name, boolean enabled, String style, LTable data, int keyCol, int valueCol,
			String defaultValue) {
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		for (int i = 0; i < data.numRows(); i++) {
			keys.add(data.getS(i, keyCol));
			values.add(data.getS(i, valueCol));
		}
		return options(name, enabled, style, keys, values, defaultValue);
	}

	/** The selected option is the context value, or defaultValue when that is empty. */
	private String options(String name, boolean enabled, String style, ArrayList<String> keys,
			ArrayList<String> values, String defaultValue) {
		String selected = ctx.getS(name);
		if (selected.trim().length() == 0) {
			selected = defaultValue;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<SELECT CLASS='Input' NAME=\"").append(name).append("\" ID=\"").append(name).append("\"")
				.append(style(style)).append(enabled ? "" : " DISABLED").append(">\n");
		for (int i = 0; i < keys.size(); i++) {
			String k = keys.get(i);
			sb.append("  <OPTION VALUE=\"").append(XssFilter.encodeToHtml(k)).append("\"")
					.append(k.equalsIgnoreCase(selected) ? " SELECTED" : "").append(">")
					.append(XssFilter.encodeToHtml(i < values.size() ? values.get(i) : "")).append("</OPTION>\n");
		}
		sb.append("</SELECT>\n");
		if (!enabled) {
			sb.append(hiddenValue(name, selected));
		}
		return sb.toString();
	}

	public String button(String label, boolean enabled, String style, String trans, String data) {
		return "<INPUT TYPE='button' CLASS='actButton' VALUE=\"" + XssFilter.encodeToHtml(label) + "\" onClick=\""
				+ startTransaction(trans, data) + "\"" + style(style) + (enabled ? "" : " DISABLED") + ">\n";
	}

	/** A hidden field carrying the context value of name. */
	public String hidden(String name) {
		return hiddenValue(name, ctx.getS(name));
	}

	public String img(String src, String alt, String clasz, String style) {
		return "<IMG CLASS='" + clasz + "' SRC=\"" + src + "\" ALT=\"" + XssFilter.encodeToHtml(alt) + "\" TITLE=\""
				+ XssFilter.encodeToHtml(alt) + "\" BORDER='0'" + style(style) + ">";
	}

	/** An image that starts the transaction; disabled, just the image. */
	public String imgButton(String src, String alt, boolean enabled, String style, String trans, String data) {
		String im = img(src, alt, "imgButton", style);
		if (!enabled) {
			return im;
		}
		return "<A HREF=\"javascript:" + startTransaction(trans, data) + "\">" + im + "</A>";
	}

	private String hiddenValue(String name, String value) {
		return "<INPUT TYPE='hidden' NAME=\"" + name + "\" ID=\"" + name + "\" VALUE=\""
				+ XssFilter.encodeToHtml(value) + "\">\n";
	}

	/** The JS call, for an HTML attribute: the arguments are JS-quoted, then HTML-escaped. */
	private static String startTransaction(String trans, String data) {
		return "startTransaction('" + jsArg(trans) + "', '" + jsArg(data) + "');";
	}

	private static String jsArg(String s) {
		return XssFilter.encodeToHtml(s.replace("\\", "\\\\").replace("'", "\\'"));
	}

	private static String style(String style) {
		return (style.length() > 0) ? " STYLE=\"" + style + "\"" : "";
	}
}
