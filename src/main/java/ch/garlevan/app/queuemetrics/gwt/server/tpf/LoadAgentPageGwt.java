package ch.garlevan.app.queuemetrics.gwt.server.tpf;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

/**
 * The set-up the browser-side pages (agent page, RT3) receive as JSON.
 */
public class LoadAgentPageGwt {

	/**
	 * The environment of a browser-side page: its mode and the logged-on user. Subclasses add
	 * the settings of their page.
	 */
	public static class GwtEnvironmentSetup implements Serializable {

		public String mode = "";
		public String login_name = "";
		public String login_fullname = "";
		public String login_email = "";
		public int login_id = 0;
		public Set<String> login_keys = new TreeSet<>();
		public boolean masterkey = false;

		public GwtEnvironmentSetup() {
		}

		/** Copies the user's login, names, id and keys. */
		public void setupUser(LUser u) {
			login_name = u.getLogin();
			login_fullname = u.getRealName();
			login_email = u.getEmail();
			login_id = U.cint(u.getUserId());
			login_keys = u.getSetOfActiveKeys();
			masterkey = u.getMasterkey();
		}
	}
}
