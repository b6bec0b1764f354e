package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * An agent on a queue (one of the queue's known_agents), matched by agent_id within its queue.
 * queue_name names that queue; STenant.normalizeAgentsAndQueues sets it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SAgentOnQueue implements Serializable {

    private String agent_id = "";
    private int agent_penalty = 0;
    private boolean agent_dynamic = false;
    private String queue_name = "";

    public SAgentOnQueue() {
    }

    /**
     * True when the member levels differ: the level is all that is stored (dynamic is not).
     */
    public boolean isDifferentFrom(SAgentOnQueue other) {
        return level() != other.level();
    }

    /**
     * The member level the penalty gives, as AgentQueue.QueuePenalty counts it: 0 main
     * (agenti_membri), 1 wrap (agenti_spilloff_1), 2 spill (agenti_spilloff_2, and any higher penalty).
     */
    public int level() {
        return Math.min(Math.max(agent_penalty, 0), 2);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SAgentOnQueue)) {
            return false;
        }
        return agent_id.equals(((SAgentOnQueue) o).agent_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(agent_id);
    }

    @Override
    public String toString() {
        return "Agent " + agent_id + " on queue " + queue_name + " penalty: " + agent_penalty + (agent_dynamic ? " dynamic" : "");
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public int getAgent_penalty() {
        return agent_penalty;
    }

    public void setAgent_penalty(int agent_penalty) {
        this.agent_penalty = agent_penalty;
    }

    public boolean isAgent_dynamic() {
        return agent_dynamic;
    }

    public void setAgent_dynamic(boolean agent_dynamic) {
        this.agent_dynamic = agent_dynamic;
    }

    public String getQueue_name() {
        return queue_name;
    }

    public void setQueue_name(String queue_name) {
        this.queue_name = queue_name;
    }
}
