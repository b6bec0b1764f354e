package ch.garlevan.app.queuemetrics.svc.general;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for the TPF pages of the browser-side clients.
 */
public class TpfUtils {

	/**
	 * Decodes a text encoded by the browser's encodeURIComponent (UTF-8, %XX); a '+' stays a
	 * '+'. A text that is not well encoded is returned as it is.
	 */
	public static String decodeURIComponent(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
