package ch.garlevan.app.queuemetrics;

import it.garlevan.tpf.common.containers.LProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to the settings of configuration.properties, with their defaults.
 */
public class Props {

	/** SSO drivers offered on the login page, e.g. "google,microsoft"; empty for none. */
	public static final String SSO_DRIVER = "sso.driver";

	/**
	 * The SSO drivers to offer, in configuration order. Names are separated by
	 * commas, pipes or blanks; the default is none.
	 */
	public static List<String> ssoDriver(LProperties props) {
		List<String> drivers = new ArrayList<String>();
		for (String s : props.getS(SSO_DRIVER, "").split("[,|\\s]+")) {
			if (s.length() > 0) {
				drivers.add(s);
			}
		}
		return drivers;
	}
}
