/*
 * Reads an action set from the JSON request parameter "actionsInput" and hands it to a Committer.
 * The Committer is set up with the session's connection, context, user, decoder, properties,
 * configuration file path and servlet context. Once commit returns, the service replies with an OK
 * status. setRequest has to run before processRequest so that getInput holds the parsed set.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.committer.Committer;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class SyncCommitActionsInSessionSvc extends JsonSvcV2_InSessionSvc<SyncActionsInput> {

    @Override
    public String[] withSecurityKeys() {
        return new String[] { "USRADMIN", "SYNCHRONIZER" };
    }

    public void setRequest(HttpServletRequest req) throws TpfException {
        doLoadFromJsonParm(req, "actionsInput", SyncActionsInput.class);
    }

    public Object processRequest() throws TechException {

        SActionSet sas = getInput().actionSet;
        Committer comm = new Committer();

        // Mapped to a filesystem path by the servlet container, which can return null when the web
        // app is not unpacked on disk.
        String propFilePath = getServletContext().getRealPath("WEB-INF/configuration.properties");

        comm.setup(getConnection(), getLContext(), getUser(),
                getDecoder(), getProps(), propFilePath, getServletContext());

        comm.commit(sas);

        SyncCommitterResponse res = new SyncCommitterResponse();
        // Run time is reported as zero rather than measured.
        res.setup(OutputReply.Status.OK, 0);
        return res;

    }

}
