/*
 * Builds the reports box from a fixed localized header, an optional destination when the user may
 * build reports, and one link for each saved report visible to the user, filtered last.
 */
package ch.garlevan.app.queuemetrics.homepage;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;

public class ReportsInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String filter) throws TechException {
        InfoBox ib;
        ib = new InfoBox(InfoBoxType.REPORTS,
                oDec.k("home_reports_title"),
                oDec.k("home_reports_subtitle"), 30, false);

        // Either key is enough. Without both, the box still lists the reports but gets no
        // destination.
        boolean canBuild = this.oU.hasKey("SQUERY_ADD") || this.oU.hasKey("USR_REPORTS");

        if (canBuild) {
            ib.setDestination(new InfoBoxDestination("./qm_reports_load.do"));
        }
        addReportLinks(ib);
        ib.filterInfoBox(filter);
        return ib;
    }

    private void addReportLinks(InfoBox ib) throws TechException {
        // ReportsStorage is built from the inherited connection, user, properties and oC, and
        // returns the reports loaded for this user.
        List<Report> reports = ReportsStorage.build(
                this.conn,
                this.oU,
                this.props,
                this.oC
        ).loadAllReportsForThisUser();
        for (Report report : reports) {
            // Reports titled exactly "RT" are skipped. Every other report becomes a link to
            // qm_reports_load with a parameter such as "reportId=42" for id 42.
            if (!report.getTitle().equals("RT")) {
                ib.addLink(new InfoBoxLink(report.getTitle(),
                        InfoBoxLinkType.QMVERB,
                        "qm_reports_load", "reportId=" + report.getReportId()));
            }
        }
    }
}
