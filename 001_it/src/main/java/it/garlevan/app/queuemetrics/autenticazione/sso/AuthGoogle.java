/* Plain stand-in for the outside single sign-on service (Google): the sign-in flow itself is not
 * part of this project; this driver only builds the login-page button. */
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
