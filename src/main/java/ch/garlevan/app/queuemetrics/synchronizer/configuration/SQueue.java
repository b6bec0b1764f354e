/*
 * A Jackson-bound bean (unknown JSON properties are skipped) that carries one queue. Its identity
 * and its content are compared separately. equals and hashCode use queue_name alone, so two queues
 * with the same name are the same key in any set or map. isDifferentFrom then checks composition,
 * direction and wrap-up between such a matched pair. queue_id, the protection flags and
 * known_agents take part in neither comparison.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A queue, as a row of code_possibili: queue_name is its alias (nome_coda) and its identity,
 * queue_composition the PBX queue(s) it is made of. known_agents are the agents on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQueue implements Serializable {

    /**
     * The empty and zero defaults let equals and isDifferentFrom work on an object made by the
     * no-arg constructor. Those methods dereference the string fields, so they rely on the fields
     * never being set to null.
     */
    private String queue_id = "";
    private String queue_name = "";
    private String queue_composition = "";
    private int queue_wrapup = 0;
    private boolean queue_inbound = false;
    private boolean protectedFromDelete = false;
    private boolean protectedFromUpdate = false;
    /**
     * The getter hands out this live list, not a copy. STenant.normalizeAgentsAndQueues walks it
     * to stamp each entry with this queue's name.
     */
    private List<SAgentOnQueue> known_agents = new ArrayList<SAgentOnQueue>();

    public SQueue() {
    }

    /**
     * True when composition, direction or wrap-up time differ. The agents on the queue are
     * compared one by one by the comparator, not here.
     */
    public boolean isDifferentFrom(SQueue other) {
        // Composition must match exactly, including case and separators. For example, "400|401"
        // against "400|401", both inbound, with wrap-up 5 against 10, gives true because only the
        // wrap-up differs.
        return !(queue_composition.equals(other.queue_composition)
                && queue_inbound == other.queue_inbound
                && queue_wrapup == other.queue_wrapup);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SQueue)) {
            return false;
        }
        // The instanceof test also returns false for null before the cast. Names are compared
        // exactly, so "Sales" and "sales" are two queues.
        return queue_name.equals(((SQueue) o).queue_name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(queue_name);
    }

    @Override
    public String toString() {
        return "Queue " + queue_name + " (" + queue_composition + ") " + (queue_inbound ? "inbound" : "outbound")
                + " wrapup: " + queue_wrapup + " agents: " + known_agents.size();
    }

    public String getQueue_id() {
        return queue_id;
    }

    public void setQueue_id(String queue_id) {
        this.queue_id = queue_id;
    }

    public String getQueue_name() {
        return queue_name;
    }

    public void setQueue_name(String queue_name) {
        this.queue_name = queue_name;
    }

    public String getQueue_composition() {
        return queue_composition;
    }

    public void setQueue_composition(String queue_composition) {
        this.queue_composition = queue_composition;
    }

    public int getQueue_wrapup() {
        return queue_wrapup;
    }

    public void setQueue_wrapup(int queue_wrapup) {
        this.queue_wrapup = queue_wrapup;
    }

    public boolean getQueue_inbound() {
        return queue_inbound;
    }

    public void setQueue_inbound(boolean queue_inbound) {
        this.queue_inbound = queue_inbound;
    }

    public boolean isProtectedFromDelete() {
        return protectedFromDelete;
    }

    public void setProtectedFromDelete(boolean protectedFromDelete) {
        this.protectedFromDelete = protectedFromDelete;
    }

    public boolean isProtectedFromUpdate() {
        return protectedFromUpdate;
    }

    public void setProtectedFromUpdate(boolean protectedFromUpdate) {
        this.protectedFromUpdate = protectedFromUpdate;
    }

    public List<SAgentOnQueue> getKnown_agents() {
        return known_agents;
    }

    public void setKnown_agents(List<SAgentOnQueue> known_agents) {
        this.known_agents = known_agents;
    }
}
