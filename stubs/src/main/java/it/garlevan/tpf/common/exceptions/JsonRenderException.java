/* Stand-in for the TPF framework class it.garlevan.tpf.common.exceptions.JsonRenderException,
   written from its callers in this project. */
package it.garlevan.tpf.common.exceptions;

/**
 * Text could not be read as, or an object not written to, JSON.
 */
public class JsonRenderException extends TechException {

	private static final long serialVersionUID = 1L;

	public JsonRenderException(String msg) {
		super(msg);
	}

	public JsonRenderException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
