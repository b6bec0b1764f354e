/* Stand-in for the TPF framework class it.garlevan.tpf.common.exceptions.TpfException,
   written from its callers in this project. */
package it.garlevan.tpf.common.exceptions;

/**
 * Base of the framework's checked exceptions; JSON services declare it on setRequest.
 */
public class TpfException extends Exception {

	private static final long serialVersionUID = 1L;

	public TpfException() {
		super();
	}

	public TpfException(String msg) {
		super(msg);
	}

	public TpfException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
