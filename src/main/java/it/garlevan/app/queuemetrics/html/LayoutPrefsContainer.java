package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The layout preferences of the installation, kept in the session (LAYOUT_PREFS): the customer
 * logo (layout.logo, a URL; the theme's logo when unset) and whether the product's own name and
 * links are hidden from users who are not logged on (layout.hideBranding).
 */
public class LayoutPrefsContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String logo;
	private final boolean hideBranding;

	public LayoutPrefsContainer(ServletContext app, HttpServletRequest req) {
		LProperties p;
		try {
			p = FA.props(app);
		} catch (TechException e) {
			p = new LProperties();
		}
		String l = p.getS("layout.logo", "").trim();
		this.logo = l.isEmpty() ? Web.getWebApp(req) + "/img/js-bundle/" + p.getS("default.selectedTheme", "default") + "/logo.png" : l;
		this.hideBranding = p.getB("layout.hideBranding", false);
	}

	/** The text, or the fallback when the branding is hidden. */
	public String securedString(String text, String fallback) {
		return hideBranding ? fallback : text;
	}

	/** The text, or nothing when the branding is hidden. */
	public String securedString(String text) {
		return securedString(text, "");
	}

	public String getLogo() {
		return logo;
	}
}
