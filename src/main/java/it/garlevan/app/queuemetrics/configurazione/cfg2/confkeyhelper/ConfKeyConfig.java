package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The described keys of configuration.properties: categories, their features, their keys. */
public class ConfKeyConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ConfKeyCategory> categories = new ArrayList<>();

	public List<ConfKeyCategory> getCategories() {
		return categories;
	}

	/** The category of that name, added at the end when new. */
	ConfKeyCategory category(String name) {
		for (ConfKeyCategory c : categories) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		ConfKeyCategory c = new ConfKeyCategory(name);
		categories.add(c);
		return c;
	}
}
