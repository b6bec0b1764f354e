/*
 * Holds a category name and its features in insertion order. The list is returned as is, so
 * ConfKeyConfigParser adds new features straight into it.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A category of configuration keys, made of features. */
public class ConfKeyCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final List<ConfKeyFeature> features = new ArrayList<>();

	public ConfKeyCategory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<ConfKeyFeature> getFeatures() {
		return features;
	}
}
