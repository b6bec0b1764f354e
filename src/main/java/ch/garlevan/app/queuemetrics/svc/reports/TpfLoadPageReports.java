package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;

import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The reports page.
 */
public class TpfLoadPageReports {

	/**
	 * One data block view for each report the user can run (ReportList): its data object,
	 * dispatch, title and chart recipe, with id "DBV&lt;n&gt;".
	 */
	public static List<DataBlockView> preloadAvailableDataBlockViewsForUser(Connection conn, LUser user) throws TechException {
		List<DataBlockView> out = new ArrayList<>();
		for (QmReport r : ReportList.getAllReports(conn, user)) {
			DataBlockView v = new DataBlockView();
			v.setDataBlockViewId("DBV" + out.size());
			v.setDoName(r.getStDataObject());
			v.setDispatchName(r.getStMethod());
			v.setTitle(r.getTitle());
			v.setReactGraphRecipe(r.getReactGraphRecipe());
			out.add(v);
		}
		return out;
	}
}
