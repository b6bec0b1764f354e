/* Stand-in for the TPF framework class it.garlevan.tpf.common.exceptions.TechException,
   written from its callers in this project. */
package it.garlevan.tpf.common.exceptions;

public class TechException extends TpfException {

	private static final long serialVersionUID = 1L;

	public TechException(String msg) {
		super(msg);
	}

	public TechException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
