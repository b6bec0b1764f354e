/* App class: the Google sign-in driver, which builds the login page's sign-in button and link. */
package it.garlevan.app.queuemetrics.autenticazione.sso;

/**
 * Sign in with Google.
 */
public class AuthGoogle extends SsoDriver {

	@Override
	public String getName() {
		return "google";
	}

	@Override
	public HomepageLink getHomepageLink() {
		return new HomepageLink(getStartUrl(),
				"https://developers.google.com/identity/images/btn_google_signin_dark_normal_web.png",
				"Sign in with Google");
	}
}
