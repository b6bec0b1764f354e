package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a wallboard: a grid of so many columns, shown for duration seconds, with its
 * widgets.
 */
public class Rt3View implements Serializable {

	public int columns = 0;
	public int duration = 0;
	public String name = "";
	public List<Rt3Widget> widgets = new ArrayList<>();
}
