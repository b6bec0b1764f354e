package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The reports a user can run: the custom blocks (qm_customblocks) whose visibility key the user
 * holds, each made by the data object CustomBlkDO with the block's name as its method.
 */
public class ReportList {

	public static final String CUSTOM_BLOCKS_DO = "CustomBlkDO";

	public static List<QmReport> getAllReports(Connection conn, LUser user) throws TechException {
		LTable lt = SQL.selectLt(conn,
				"SELECT cb_name, cb_descr, visibility_key FROM qm_customblocks ORDER BY cb_name");
		List<QmReport> out = new ArrayList<>();
		for (int i = 0; i < lt.numRows(); i++) {
			if (user.hasKey(lt.getS(i, 2))) {
				String title = lt.getS(i, 1).isEmpty() ? lt.getS(i, 0) : lt.getS(i, 1);
				out.add(new QmReport(title, CUSTOM_BLOCKS_DO, lt.getS(i, 0), null));
			}
		}
		return out;
	}

	public static Stream<QmReport> getAllReportsAsStream(Connection conn, LUser user) throws TechException {
		return getAllReports(conn, user).stream();
	}
}
