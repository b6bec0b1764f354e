package it.garlevan.app.queuemetrics.html;

/**
 * Un grafico a torta disegnato da Flot (jquery.flot e jquery.flot.pie, che la pagina carica):
 * una fetta per riga, con l'etichetta e il valore delle colonne scelte, nell'ordine delle serie.
 */
public class FlotPieChart extends BasicChart {

	public FlotPieChart() {
		super();
	}

	@Override
	public String getHtml() {
		StringBuilder d = new StringBuilder("[");
		for (int i = 0; i < data.numRows(); i++) {
			if (i > 0) {
				d.append(", ");
			}
			d.append("{ label: ").append(js(data.getS(i, colLabel) + " (" + data.getI(i, colValue) + ")"))
					.append(", data: ").append(data.getI(i, colValue));
			if (colSeriesId >= 0) {
				d.append(", color: ").append(data.getI(i, colSeriesId) - 1);
			}
			d.append(" }");
		}
		d.append("]");
		return "<div id=\"" + chartId + "\" class=\"flotPie\" style=\"width:" + width + "px;height:" + height
				+ "px\"></div>\n<script>\n(function () {\n  var data = " + d + ";\n"
				+ "  if (window.jQuery && jQuery.plot) {\n"
				+ "    jQuery.plot(jQuery(\"#" + chartId + "\"), data, { series: { pie: { show: true } }, legend: { show: true } });\n"
				+ "  }\n})();\n</script>\n";
	}
}
