/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.tuples.TupS,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers.tuples;

import java.io.Serializable;

/**
 * A pair of strings.
 */
public class TupS implements Serializable {

	private static final long serialVersionUID = 1L;

	public String first;
	public String last;

	public TupS(String first, String last) {
		this.first = first;
		this.last = last;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + last + ")";
	}
}
