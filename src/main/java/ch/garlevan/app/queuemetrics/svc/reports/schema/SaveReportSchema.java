/*
 * Handles an in-session JSON request that saves a report from its exported schema. setRequest
 * parses the "parameters" request value into SaveReportSchemaInput. processRequest passes that
 * input, with the session's connection, user, properties and context, to saveReportSchema. That
 * method parses the schema JSON into a ReportSchema, converts it with toManyReports and commits it
 * through ReportsStorage.intelligentCommit. Any exception, JSON parse errors included, yields an
 * ERROR reply that carries the exception text.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveReportSchema extends JsonSvcV2_InSessionSvc<SaveReportSchema.SaveReportSchemaInput> {
    private static final Logger logger = LoggerFactory.getLogger(SaveReportSchema.class);

    HttpServletRequest httpRequest = null;

    /**
     * Declares no security keys for this service.
     */
    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    /**
     * Keeps the request and loads the "parameters" JSON into the input object that processRequest
     * later reads through getInput.
     */
    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", SaveReportSchemaInput.class);
    }

    public Object processRequest() throws TechException {

        return saveReportSchema(
                getInput(),
                getConnection(),
                getUser(),
                getProps(),
                getLContext()
        );
    }

    public static SaveReportSchemaResponse saveReportSchema(SaveReportSchemaInput input,
                                                          Connection conn,
                                                          LUser oU,
                                                          LProperties fa,
                                                          LContext lc) {


        SaveReportSchemaResponse out = new SaveReportSchemaResponse();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // The schema is a JSON string nested inside the request parameters, so it is parsed
            // separately here.
            ReportSchema reportSchema = objectMapper.readValue(input.schemaJsonData, ReportSchema.class);

            ReportsStorage svc = ReportsStorage.build(conn, oU, fa, lc);

            //Convert the one report back into the many reports so we can commit it
            ReportsStorage.ManyReports reportToCommit = reportSchema.toManyReports();
            // toManyReports adds exactly one report, so index 0 is the report just built. Its id
            // is read after the commit for the reply.
            Report r = reportToCommit.reports.get(0);

            //Commit the many reports
            svc.intelligentCommit(reportToCommit);

            out.reportId = r.getReportId();
            out.setup(OutputReply.Status.OK,0);

        } catch (Exception e) {
            out.setup(OutputReply.Status.ERROR,0, e.toString());
        }
        return out;
    }


    public static class SaveReportSchemaResponse extends OutputReply implements Serializable {
        public String reportId = "";

        /**
         * Overload of setup that also records a message and stamps srvTime with the current time;
         * callers here always pass 0 for runTimeMs.
         */
        public void setup(OutputReply.Status status, int runTimeMs, String message) {
            super.status = status;
            super.runTimeMs = runTimeMs;
            super.message = message;
            super.srvTime = System.currentTimeMillis();
        }
    }


    public static class SaveReportSchemaInput implements Serializable {
        public String schemaJsonData;
    }


}
