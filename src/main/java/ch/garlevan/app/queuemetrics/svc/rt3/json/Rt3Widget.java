package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

/**
 * A widget on a wallboard page: its title, its code (e.g. CL01 a clock, TBL-RAWDATA a table),
 * an optional parameter (kind and value, e.g. "table" and "RealTimeDO.RtAgentsRaw") and its place
 * on the grid (row, column, width and height in cells).
 */
public class Rt3Widget implements Serializable {

	public String title = "";
	public String code = "";
	public String paramKind = "";
	public String paramValue = "";
	public int row = 0;
	public int col = 0;
	public int width = 1;
	public int height = 1;

	public Rt3Widget() {
	}

	public static Rt3Widget make(String title, String code) {
		return make(title, code, "", "");
	}

	public static Rt3Widget make(String title, String code, String paramKind, String paramValue) {
		Rt3Widget w = new Rt3Widget();
		w.title = title;
		w.code = code;
		w.paramKind = paramKind;
		w.paramValue = paramValue;
		return w;
	}

	public Rt3Widget setPos(int row, int col, int width, int height) {
		this.row = row;
		this.col = col;
		this.width = width;
		this.height = height;
		return this;
	}
}
