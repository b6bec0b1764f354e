/* Stand-in for the TPF framework class it.garlevan.tpf.common.exceptions.LogonException,
   written from its callers in this project. */
package it.garlevan.tpf.common.exceptions;

public class LogonException extends TpfException {

	private static final long serialVersionUID = 1L;

	public LogonException(String msg) {
		super(msg);
	}

	public LogonException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
