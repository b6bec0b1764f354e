/*
 * Serves a JSON request that exports one stored report as a portable schema. perform reads the
 * "reportId" parameter and passes it, with the connection, context, user and properties, to
 * exportReportSchema. That method loads the full report through ReportsStorage and converts it
 * with ReportSchema.buildFromManyReports. A TechException becomes an ERROR reply instead of
 * propagating.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportSchema extends BaseJsonDoService {

    static final org.slf4j.Logger logger = LoggerFactory.getLogger(ExportReportSchema.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        return exportReportSchema(
                getS("reportId"),
                conn,
                oC,
                oU,
                FA.props(context)
        );
    }

    public static ExportReportSchemaResponse exportReportSchema(String reportId, Connection conn,
                                                               LContext oC, LUser oU, LProperties fa) {

        ReportsStorage svc = ReportsStorage.build(conn, oU, fa, oC);
        ExportReportSchemaResponse out = new ExportReportSchemaResponse();
        try {
            // The id arrives as a string and is converted with U.cint before the lookup.
            // buildFromManyReports throws TechException unless exactly one report was loaded, so
            // that case also ends in the ERROR branch.
            ReportsStorage.ManyReports reports = svc.fetchCompleteReportById(U.cint(reportId));
            out.schema = ReportSchema.buildFromManyReports(reports);
            out.setup(OutputReply.Status.OK, 0);
        } catch (TechException e) {
            // On this path schema is never assigned, so the reply carries no schema.
            out.setup(OutputReply.Status.ERROR, 0);
        }


        return out;
    }

    static class ExportReportSchemaResponse extends OutputReply implements Serializable {
        public ReportSchema schema;
    }
}
