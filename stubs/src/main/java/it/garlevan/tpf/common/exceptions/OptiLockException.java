/* Stand-in for the TPF framework class it.garlevan.tpf.common.exceptions.OptiLockException,
   written from its callers in this project. */
package it.garlevan.tpf.common.exceptions;

/**
 * A record was changed by someone else since it was loaded (optimistic lock).
 */
public class OptiLockException extends TpfException {

	private static final long serialVersionUID = 1L;

	public OptiLockException(String msg) {
		super(msg);
	}

	public OptiLockException(String msg, String detail) {
		super(msg + ": " + detail);
	}
}
