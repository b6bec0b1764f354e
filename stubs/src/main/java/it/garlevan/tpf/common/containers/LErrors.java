/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LErrors,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;

/**
 * The error message for the user that the page shows (session attribute TPF_ERRORI);
 * "" when there is none.
 */
public class LErrors implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errore = "";

	public LErrors() {
	}

	public String getError() {
		return errore;
	}

	public void setError(String msg) {
		errore = (msg == null) ? "" : msg;
	}
}
