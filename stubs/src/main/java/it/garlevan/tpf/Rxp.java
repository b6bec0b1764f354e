/* Stand-in for the TPF framework class it.garlevan.tpf.Rxp,
   written from its callers in this project. */
package it.garlevan.tpf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression and the groups of its last match.
 */
public class Rxp {

	private final Pattern pattern;
	private Matcher matcher = null;

	private Rxp(Pattern p) {
		this.pattern = p;
	}

	public static Rxp build(Pattern p) {
		return new Rxp(p);
	}

	/** True when the whole text matches; the groups are then available. */
	public boolean matches(String s) {
		Matcher m = pattern.matcher(s);
		if (m.matches()) {
			matcher = m;
			return true;
		}
		matcher = null;
		return false;
	}

	/** A group of the last match; "" when there is no such match or group. */
	public String getGroup(int n) {
		if (matcher == null || n > matcher.groupCount() || matcher.group(n) == null) {
			return "";
		}
		return matcher.group(n);
	}

	public int getGroupI(int n) {
		return U.cint(getGroup(n));
	}
}
