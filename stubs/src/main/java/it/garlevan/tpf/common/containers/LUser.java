/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LUser,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * The user of a session (session attribute TPF_USER). A new one is not logged on; the log-on
 * fills it through the setters. A user is logged on when its user id is a positive number.
 */
public class LUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId = "";
	private String login = "";
	private String realName = "";
	private String email = "";
	private String desClasse = "";
	private boolean masterkey = false;
	private TreeSet<String> chiavi = new TreeSet<>();

	public LUser() {
	}

	public boolean userLoggedOn() {
		return LTable.parseInt(userId) > 0;
	}

	/**
	 * True when the user holds the key. The empty key means no restriction; a master-key user
	 * holds every key.
	 */
	public boolean hasKey(String key) {
		if (key == null || key.isEmpty()) {
			return true;
		}
		return masterkey || chiavi.contains(key);
	}

	/** The numeric user id, as text ("" when not logged on). */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/** The description of the user's class. */
	public String getDesClasse() {
		return desClasse;
	}

	public void setDesClasse(String desClasse) {
		this.desClasse = desClasse;
	}

	public boolean getMasterkey() {
		return masterkey;
	}

	public void setMasterkey(boolean masterkey) {
		this.masterkey = masterkey;
	}

	/** The security keys the user holds (a copy). */
	public Set<String> getSetOfActiveKeys() {
		return new TreeSet<>(chiavi);
	}

	public void setKeys(Collection<String> keys) {
		chiavi = new TreeSet<>(keys);
	}
}
