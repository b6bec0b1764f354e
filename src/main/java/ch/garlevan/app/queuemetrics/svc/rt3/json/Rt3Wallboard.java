package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An RT3 wallboard: its id (0 for a new one), name, comment, security key, public flag, the
 * optimistic lock it was loaded with, and its pages. Stored as JSON in rt3_wallboards.as_json.
 */
public class Rt3Wallboard implements Serializable {

	public int wallboardId = 0;
	public String wallboardName = "";
	public String comment = "";
	public String secKey = "";
	public boolean isPublic = false;
	public String optilock = "";
	public List<Rt3View> pages = new ArrayList<>();
}
