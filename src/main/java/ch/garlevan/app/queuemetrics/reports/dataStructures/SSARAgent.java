package ch.garlevan.app.queuemetrics.reports.dataStructures;

import java.io.Serializable;

/**
 * An agent a self-service agent report (SSAR) is run for.
 */
public class SSARAgent implements Serializable {

	public String agent = "";
}
