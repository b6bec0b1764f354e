package ch.garlevan.app.queuemetrics.gwt.client;

import it.garlevan.tpf.U;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The environment a browser-side page was set up with (the fields of its GwtEnvironmentSetup,
 * such as default_callStatusTimeout), read by name. Code shared with the server reads it too;
 * there no page has been set up, so every key is unset.
 */
public class EnvSetup {

	private static final Map<String, String> env = new ConcurrentHashMap<String, String>();

	/** The value of the key as a number; 0 when unset or not a number. */
	public static int getI(String key) {
		return U.cint(env.get(key));
	}
}
