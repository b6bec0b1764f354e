package it.garlevan.app.queuemetrics.DO;

import it.garlevan.tpf.common.containers.LContext;

/**
 * The parameters of an analysis as the user chose them in the context: the queues (CODA_queuesIn,
 * codes separated by '|'), the period (CODA_dataDa / CODA_dataA) and the queue_log partition
 * (CODA_file).
 */
public class SearchQuery {

	private String queues = "";
	private String dateFrom = "";
	private String dateTo = "";
	private String logFile = "";

	public static SearchQuery build(LContext oC) {
		SearchQuery q = new SearchQuery();
		q.queues = oC.getS("CODA_queuesIn");
		q.dateFrom = oC.getS("CODA_dataDa");
		q.dateTo = oC.getS("CODA_dataA");
		q.logFile = oC.getS("CODA_file");
		return q;
	}

	public String getQueues() {
		return queues;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public String getLogFile() {
		return logFile;
	}
}
