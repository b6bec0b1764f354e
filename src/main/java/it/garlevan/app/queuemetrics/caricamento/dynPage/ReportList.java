package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The reports a user can run: the tables of the realtime data object (RealTimeDO, as DOFactory
 * names it), each titled and dispatched by its table name. Custom blocks are not offered, as no
 * data object of the build runs them.
 */
public class ReportList {

	public static final String REALTIME_DO = "RealTimeDO";
	public static final String[] REALTIME_TABLES = { "RtLiveQueues", "RtLiveCalls", "RtLiveAgents", "RtLIveStatus", "RtAgentsRaw" };

	public static List<QmReport> getAllReports(Connection conn, LUser user) throws TechException {
		List<QmReport> out = new ArrayList<>();
		for (String t : REALTIME_TABLES) {
			out.add(new QmReport(t, REALTIME_DO, t, null));
		}
		return out;
	}

	public static Stream<QmReport> getAllReportsAsStream(Connection conn, LUser user) throws TechException {
		return getAllReports(conn, user).stream();
	}
}
