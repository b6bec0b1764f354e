package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A feature of a category: the keys that set it up. */
public class ConfKeyFeature implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final List<ConfKey> keys = new ArrayList<>();

	public ConfKeyFeature(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<ConfKey> getKeys() {
		return keys;
	}
}
