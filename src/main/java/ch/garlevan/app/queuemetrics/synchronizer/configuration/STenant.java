package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A tenant: its agents and its queues. Tenants are matched by tenant_id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class STenant implements Serializable {

    private String tenant_id = "";
    private List<SAgent> agents = new ArrayList<SAgent>();
    private List<SQueue> queues = new ArrayList<SQueue>();

    public STenant() {
    }

    public void addAgent(SAgent a) {
        agents.add(a);
    }

    public void addQueue(SQueue q) {
        queues.add(q);
    }

    /**
     * Ties every known agent of each queue to its queue, by the queue's name, so that an
     * agent-on-queue taken out of its queue (as its action is) still says which queue it is on.
     */
    public void normalizeAgentsAndQueues() {
        for (SQueue q : queues) {
            for (SAgentOnQueue aoq : q.getKnown_agents()) {
                aoq.setQueue_name(q.getQueue_name());
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof STenant)) {
            return false;
        }
        return tenant_id.equals(((STenant) o).tenant_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tenant_id);
    }

    @Override
    public String toString() {
        return "Tenant '" + tenant_id + "' - agents: " + agents.size() + " queues: " + queues.size();
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public List<SAgent> getAgents() {
        return agents;
    }

    public void setAgents(List<SAgent> agents) {
        this.agents = agents;
    }

    public List<SQueue> getQueues() {
        return queues;
    }

    public void setQueues(List<SQueue> queues) {
        this.queues = queues;
    }
}
