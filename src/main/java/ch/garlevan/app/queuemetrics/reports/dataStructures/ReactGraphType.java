package ch.garlevan.app.queuemetrics.reports.dataStructures;

/**
 * The kinds of chart a report block can be drawn as; the names are the chart names of a recipe,
 * upper-cased. ERROR stands for a missing or unknown chart name.
 */
public enum ReactGraphType {
	BAR,
	LINE,
	AREA,
	PIE,
	ERROR
}
