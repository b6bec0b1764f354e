package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates or deletes a whole tenant: the tenant itself is stored nowhere, so this runs its
 * children, the actions on the tenant's agents and queues, one after the other, cleaning the
 * context after each as the Committer does. A tenant is never updated.
 */
public class STenantAction extends SAction {

    static final Logger logger = LoggerFactory.getLogger(STenantAction.class);

    public STenant tenant;

    public STenantAction() {
        this.tenant = new STenant();
        this.mode = Mode.UPDATE;
    }

    public STenantAction(STenant t, Mode mode) {
        this.tenant = t;
        this.mode = mode;
    }

    @Override
    public String toString() {
        String a = "";
        if (mode == Mode.CREATE ){
            a = "Create | " + tenant.toString();
        } else if (mode == Mode.DELETE ){
            a = "Delete | " + tenant.toString();
        } else if (mode == Mode.UPDATE ){
            a = "Update | " + tenant.toString();
        }
        return a ;
    }

    @Override
    public void createDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Creating Tenant " + tenant.toString());
        runChildren(con, ctx, user, dec, srvl);
    }

    @Override
    public void deleteDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Deleting Tenant " + tenant.toString());
        runChildren(con, ctx, user, dec, srvl);
    }

    /**
     * Each child runs in its own mode; a disabled child is skipped by syncDb.
     */
    private void runChildren(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        for (SAction c : children) {
            c.setupDbConnection(con);
            c.syncDb(con, ctx, user, dec, props, srvl);
            c.cleanUp(ctx);
        }
    }

    @Override
    public String getDescriptor() {
        return tenant.getTenant_id();
    }
}
