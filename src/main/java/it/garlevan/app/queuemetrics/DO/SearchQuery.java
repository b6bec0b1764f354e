package it.garlevan.app.queuemetrics.DO;

import it.garlevan.tpf.common.containers.LContext;

/**
 * The parameters of an analysis as the user chose them in the context: the queues (CODA_queuesIn,
 * codes separated by '|').
 */
public class SearchQuery {

	private String queues = "";

	public static SearchQuery build(LContext oC) {
		SearchQuery q = new SearchQuery();
		q.queues = oC.getS("CODA_queuesIn");
		return q;
	}

	public String getQueues() {
		return queues;
	}
}
