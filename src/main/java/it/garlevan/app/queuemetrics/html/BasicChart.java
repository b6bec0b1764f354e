package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Base dei grafici disegnati nel browser: dimensioni e tabella dei dati; ogni sottoclasse ne
 * da' l'HTML.
 */
public abstract class BasicChart {

	private static int progressivo = 0;

	protected int width = 400;
	protected int height = 200;
	protected LTable data = new LTable();
	protected int colLabel = 0;
	protected int colValue = 1;
	protected int colSeriesId = -1;
	protected final String chartId;

	protected BasicChart() {
		synchronized (BasicChart.class) {
			progressivo++;
			chartId = "qmChart" + progressivo;
		}
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @param colSeriesId the column giving each row's series number, -1 for none
	 */
	public void setDataTable(LTable t, int colLabel, int colValue, int colSeriesId) {
		this.data = t;
		this.colLabel = colLabel;
		this.colValue = colValue;
		this.colSeriesId = colSeriesId;
	}

	public abstract String getHtml();

	/** A text as a JavaScript string literal. */
	protected static String js(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '<') {
				sb.append("\\u003c");
			} else if (c < ' ') {
				sb.append(' ');
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
