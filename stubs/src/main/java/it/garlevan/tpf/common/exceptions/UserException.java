/* Stand-in for the TPF framework class it.garlevan.tpf.common.exceptions.UserException,
   written from its callers in this project. */
package it.garlevan.tpf.common.exceptions;

/**
 * An error meant for the user: the dispatcher shows its message on the page.
 * With isTranslationKey the message is a key of the language bundle, to be translated
 * before it is shown.
 */
public class UserException extends TpfException {

	private static final long serialVersionUID = 1L;

	private final boolean translationKey;

	public UserException(String msg) {
		super(msg);
		this.translationKey = false;
	}

	public UserException(String msg, boolean isTranslationKey) {
		super(msg);
		this.translationKey = isTranslationKey;
	}

	public boolean isTranslationKey() {
		return translationKey;
	}
}
