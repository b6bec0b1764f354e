/* App class: the Microsoft sign-in driver, which builds the login page's sign-in button and link. */
package it.garlevan.app.queuemetrics.autenticazione.sso;

/**
 * Sign in with Microsoft.
 */
public class AuthMicrosoft extends SsoDriver {

	@Override
	public String getName() {
		return "microsoft";
	}

	@Override
	public HomepageLink getHomepageLink() {
		return new HomepageLink(getStartUrl(),
				"https://docs.microsoft.com/en-us/azure/active-directory/develop/media/howto-add-branding-in-azure-ad-apps/the-sign-in-page-with-customized-branding.png",
				"Sign in with Microsoft");
	}
}
