/*
 * Works only on the props it inherits from SAction. A create adds the server id to cluster.servers
 * once and writes its manager line, an update rewrites just the manager line, and a delete takes
 * the id out of the list. Each of the three then sets propertiesUpdated.
 */
package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds, changes or removes a PBX server of the cluster. It writes nothing itself: it changes
 * cluster.servers (a pipe-separated list of server ids) and cluster.&lt;pbx_id&gt;.manager in
 * the properties it is given and sets propertiesUpdated, and the Committer then saves them to
 * configuration.properties.
 */
public class SPbxAction extends SAction {

    static final Logger logger = LoggerFactory.getLogger(SPbxAction.class);

    public SPbx pbx;

    public SPbxAction() {
        this.pbx = new SPbx();
        this.mode = Mode.UPDATE;
    }

    public SPbxAction(SPbx pbx, Mode mode) {
        this.pbx = pbx;
        this.mode = mode;
    }

    @Override
    public String toString() {
        String a = "";
        if (mode == Mode.CREATE ){
            a = "Create | " + pbx.toString();
        } else if (mode == Mode.DELETE ){
            a = "Delete | " + pbx.toString();
        } else if (mode == Mode.UPDATE ){
            a = "Update | " + pbx.toString();
        }
        return a ;
    }

    @Override
    public void createDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Adding server " + pbx.toString());
        // The contains check keeps an id from being listed twice: "a|b" plus "b" stays "a|b",
        // while plus "c" it becomes "a|b|c".
        List<String> servers = U.split(props.getS("cluster.servers"), "|");
        if (!servers.contains(pbx.getPbx_id())) {
            servers.add(pbx.getPbx_id());
        }
        props.putS("cluster.servers", String.join("|", servers));
        // The key is built from the id, so pbx_id "s2" writes cluster.s2.manager.
        props.putS("cluster." + pbx.getPbx_id() + ".manager", getManagerLine());
        props.putS("propertiesUpdated", "true");
    }

    @Override
    public void updateDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Updating server " + pbx.toString());
        // cluster.servers is left alone here, so the id must already be listed for the new manager
        // line to belong to a known server.
        props.putS("cluster." + pbx.getPbx_id() + ".manager", getManagerLine());
        props.putS("propertiesUpdated", "true");
    }

    @Override
    public void deleteDb(Connection con, LContext ctx, LUser user, LDecoder dec, ServletContext srvl) {
        logger.debug("Removing server " + pbx.toString());
        List<String> servers = U.split(props.getS("cluster.servers"), "|");
        // List.remove with a String drops only the first match, and the cluster.<id>.manager entry
        // stays in props.
        servers.remove(pbx.getPbx_id());
        props.putS("cluster.servers", String.join("|", servers));
        props.putS("propertiesUpdated", "true");
    }

    /**
     * The manager (AMI) connection of the server, e.g. "tcp:user:pass@127.0.0.1:5038".
     */
    private String getManagerLine() {
        // The parts are joined as they are, with no escaping; an empty port gives "tcp:u:p@host:".
        return "tcp:" + pbx.getAmi_user() + ":" + pbx.getAmi_pass() + "@" + pbx.getAmi_host() + ":" + pbx.getAmi_port();
    }

    @Override
    public String getDescriptor() {
        // The server id is the descriptor, the same key that SPbx.equals matches on.
        return pbx.getPbx_id();
    }
}
