package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.io.Serializable;
import java.util.Objects;

/**
 * A feature code set on an agent's call, with its description. Compared by value, as AgentCall
 * compares its lists of them.
 */
public class AgentFeatureCode implements Serializable {

	public String code = "";
	public String description = "";

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AgentFeatureCode that = (AgentFeatureCode) o;
		return Objects.equals(code, that.code) && Objects.equals(description, that.description);
	}

	@Override
	public int hashCode() {
		return Objects.hash(code, description);
	}

	@Override
	public String toString() {
		return code;
	}
}
