package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One key of configuration.properties as the wizard shows it: its name, description,
 * the value it has now (or its default), and what it may hold (a list of options, or an integer range, or any text).
 */
public class ConfKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String description = "";
	private String currentVal = "";
	private List<String> optionValues = new ArrayList<>();
	private String minVal = "";
	private String maxVal = "";

	public ConfKey(String name, String description, String currentVal, List<String> optionValues,
			String minVal, String maxVal) {
		this.name = name;
		this.description = description;
		this.currentVal = currentVal;
		this.optionValues = optionValues;
		this.minVal = minVal;
		this.maxVal = maxVal;
	}

	/** The property key, with its dots. */
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The value in the file, or the default when the file does not set the key. */
	public String getCurrentVal() {
		return currentVal;
	}

	/** The values allowed; empty when the key is not a choice. */
	public List<String> getOptionValues() {
		return optionValues;
	}

	/** The lowest integer allowed, or "" when the key is not a range. */
	public String getMinVal() {
		return minVal;
	}

	/** The highest integer allowed, or "" when the key is not a range. */
	public String getMaxVal() {
		return maxVal;
	}
}
