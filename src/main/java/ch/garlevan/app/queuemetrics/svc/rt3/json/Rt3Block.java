package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

/**
 * Describes the data of a block sent to the RT3 page: the dispatch that names it, whether its
 * texts are already translated, and its sort.
 */
public class Rt3Block implements Serializable {

	public String dispatchName = "";
	public boolean isLocalized = false;
	public String sortBy = "";
	public boolean isAsc = false;
}
