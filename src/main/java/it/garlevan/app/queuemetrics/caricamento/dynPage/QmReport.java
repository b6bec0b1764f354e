package it.garlevan.app.queuemetrics.caricamento.dynPage;

import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;

import java.io.Serializable;

/**
 * One report a user can run: its title, the data object and the method (dispatch) that make its
 * table, and how it is charted (null when it is not).
 */
public class QmReport implements Serializable {

	private final String title;
	private final String stDataObject;
	private final String stMethod;
	private final ReactGraphRecipe reactGraphRecipe;

	public QmReport(String title, String stDataObject, String stMethod, ReactGraphRecipe reactGraphRecipe) {
		this.title = title;
		this.stDataObject = stDataObject;
		this.stMethod = stMethod;
		this.reactGraphRecipe = reactGraphRecipe;
	}

	public String getTitle() {
		return title;
	}

	public String getStDataObject() {
		return stDataObject;
	}

	public String getStMethod() {
		return stMethod;
	}

	public ReactGraphRecipe getReactGraphRecipe() {
		return reactGraphRecipe;
	}
}
