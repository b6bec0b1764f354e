/*
 * Builds the SSAR box from the same per-user report list as the reports box, with its own type and
 * header, filtered by the caller's text.
 */
package ch.garlevan.app.queuemetrics.homepage;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;

public class SSARInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String filter) throws TechException {
        InfoBox ib;
        ib = new InfoBox(InfoBoxType.SSAR,
                oDec.k("home_ssar_title"),
                oDec.k("home_ssar_subtitle"), 30, false);
        // Unlike the reports box, no destination is set and no permission key is checked before
        // listing reports.
        addReportLinks(ib);
        ib.filterInfoBox(filter);
        return ib;
    }

    private void addReportLinks(InfoBox ib) throws TechException {
        List<Report> reports = ReportsStorage.build(
                this.conn,
                this.oU,
                this.props,
                this.oC
        ).loadAllReportsForThisUser();
        for (Report report : reports) {
            // Same rule as the reports box: titles equal to "RT" are left out, and every other
            // report links to qm_reports_load with "reportId=" plus its id.
            if (!report.getTitle().equals("RT")) {
                ib.addLink(new InfoBoxLink(report.getTitle(), InfoBoxLinkType.QMVERB,
                        "qm_reports_load", "reportId=" + report.getReportId()));
            }
        }
    }
}
