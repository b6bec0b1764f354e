/* App class: the base of the sign-in drivers, which build the login page's sign-in buttons and links. */
package it.garlevan.app.queuemetrics.autenticazione.sso;

import it.garlevan.tpf.common.containers.LProperties;

/**
 * A single sign-on driver, set up with the configuration and the address of the webapp, that
 * gives the link shown on the login page.
 */
public abstract class SsoDriver {

	protected LProperties props = null;
	protected String webappUrl = "?";

	/**
	 * @param props configuration.properties
	 * @param webappUrl base address of the webapp, used for the return links
	 */
	public void setup(LProperties props, String webappUrl) {
		this.props = props;
		this.webappUrl = webappUrl;
	}

	/** The code of the driver, as named in the configuration (e.g. "google"). */
	public abstract String getName();

	public abstract HomepageLink getHomepageLink();

	/**
	 * The address where the sign-in with this driver starts:
	 * &lt;webapp&gt;/sso?driver=&lt;name&gt;.
	 */
	protected String getStartUrl() {
		String base = webappUrl.endsWith("/") ? webappUrl : webappUrl + "/";
		return base + "sso?driver=" + getName();
	}

	/** A login button: where it leads, its image and its text. */
	public static class HomepageLink {
		public String linkUrl = "";
		public String imageUrl = "";
		public String linkText = "";

		public HomepageLink(String linkUrl, String imageUrl, String linkText) {
			this.linkUrl = linkUrl;
			this.imageUrl = imageUrl;
			this.linkText = linkText;
		}
	}
}
