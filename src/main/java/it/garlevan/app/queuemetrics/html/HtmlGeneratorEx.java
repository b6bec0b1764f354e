package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

/**
 * The form widgets of the pages, plus buttons that run a script.
 */
public class HtmlGeneratorEx extends HtmlGenerator {

	public HtmlGeneratorEx(LContext ctx, LDecoder dec) {
		super(ctx, dec);
	}

	/** A button with CSS classes that runs a piece of JavaScript; disabled, it does nothing. */
	public String buttonScript(String label, boolean enabled, String style, String script, String cssClass) {
		return "<button type='button' class='" + Str.safeHtml(cssClass) + "'"
				+ (enabled ? " onclick=\"" + Str.safeHtml(script) + "\"" : " disabled")
				+ (style.isEmpty() ? "" : " style=\"" + Str.safeHtml(style) + "\"") + ">"
				+ Str.safeHtml(label) + "</button>\n";
	}
}
