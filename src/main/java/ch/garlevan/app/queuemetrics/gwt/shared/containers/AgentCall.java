/*
 * Holds one call's state as a serializable, cloneable value: string fields default to empty, and
 * the entered, started and terminated times are whole seconds where 0 means the call has not
 * reached that phase. Wait and talk durations are derived from those times. canSetOutcomes
 * compares the termination time with the current server-side time against a configurable window.
 * equals and hashCode compare the same set of fields, and clone gives a shallow copy that is kept
 * out of GWT client compilation.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import ch.garlevan.app.queuemetrics.gwt.client.EnvSetup;
import ch.garlevan.app.queuemetrics.gwt.client.TimeConverter;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Record state of a call when retrieved from a cell.
 */
public class AgentCall implements Serializable, Cloneable {

    private boolean ongoing = false;
    public String uniqueId = "";
    /**
     * These timestamps are whole seconds; timeDiff and canSetOutcomes treat 0 as a phase the call
     * has not reached yet.
     */
    private int timeEntered = 0;
    private int timeStarted = 0;
    private int timeTerminated = 0;
    private boolean inbound = true;
    public String queueId = "";
    public String queueName = "";
    public String rawQueueName = "";
    public String callerId = "";
    public String urlToPop = "";
    public String server = "";
    public String transferTo = "";
    public String outcomeId = "";
    public String outcome = "";
    public String dnis = "";
    public String ivrPath = "";
    public String clientName = "";
    public String caseName = "";
    public int position = 0;
    public int attempts = 0;
    private String tag = "";
    /**
     * Both collections start empty and are handed out and replaced by reference through their
     * accessors, so callers share them with this object and with any clone.
     */
    private List<AgentFeatureCode> features = new ArrayList<AgentFeatureCode>();
    private Map<String, String> variables = new HashMap<String, String>();

    /**
     * Joins entry time and uniqueId with a slash, e.g. timeEntered 1500 and uniqueId "abc" give
     * "1500/abc"; the same uniqueId entered at different times gives different identifiers.
     */
    public String getCallIdentifier() {
        return Integer.toString(getTimeEntered()) + "/" + uniqueId;
    }

    private String interpolate(String key, int value, String target) {
        if (target.contains(key)) {
            return target.replace(key, Integer.toString(value));
        } else {
            return target;
        }
    }

    private String interpolate(String key, String value, String target) {
        if (target.contains(key)) {
            return target.replace(key, value);
        } else {
            return target;
        }
    }

    public String getCallerId() {
        return callerId;
    } // end-getCallerId()

    public String getQueueName() {
        return queueName;
    } // end-getQueueName()

    public boolean canSetOutcomes() {
        // A setting of 0 selects the 1800-second default window.
        int statusTimeout = EnvSetup.getI("default_callStatusTimeout");
        if (statusTimeout == 0) statusTimeout = 1800;
        // Delta is the number of seconds since termination, taken from the current client time
        // mapped through TimeConverter.asServerTst. Outcomes stay settable while the call has no
        // termination time, or while delta is strictly positive and below the window: terminated
        // at 1000 with server time 1500 gives 500, so true; at 2800 the delta equals 1800, so
        // false.
        long delta = TimeConverter.asServerTst((int) ((System.currentTimeMillis()) / 1000)) - getTimeTerminated();
        return (getTimeTerminated() == 0 || (delta > 0 && delta < statusTimeout));
    }

    /**
     * Returns e minus s, or 0 when the end time is unset or the difference is not positive;
     * entered 100 and started 130 give a wait of 30, while started 0 gives 0 even if entered is
     * set.
     */
    private int timeDiff(int s, int e) {
        if (e == 0) {
            return 0;
        } else {
            int diff = e - s;
            return diff > 0 ? diff : 0;
        }
    }

    public int getWaitTime() {
        return timeDiff(timeEntered, timeStarted);
    }

    /**
     * Talk time runs from start to termination, so it stays 0 while timeTerminated is 0.
     */
    public int getTalkTime() {
        return timeDiff(timeStarted, timeTerminated);
    }

    public int getTimeEntered() {
        return timeEntered;
    }

    public void setTimeEntered(int timeEntered) {
        this.timeEntered = timeEntered;
    }

    public int getTimeStarted() {
        return timeStarted;
    }

    public void setTimeStarted(int timeStarted) {
        this.timeStarted = timeStarted;
    }

    public int getTimeTerminated() {
        return timeTerminated;
    }

    public void setTimeTerminated(int timeTerminated) {
        this.timeTerminated = timeTerminated;
    }

    public boolean isInbound() {
        return inbound;
    }

    public void setInbound(boolean b) {
        this.inbound = b;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the live list, not a copy; changes made through it alter this call's equality and
     * hash.
     */
    public List<AgentFeatureCode> getFeatures() {
        return features;
    }

    public void setFeatures(List<AgentFeatureCode> features) {
        this.features = features;
    }

    public Map<String, String> getCallVariables() {
        return variables;
    }

    /**
     * Stores the given map as is; a null map is accepted by equals and hashCode, which test for
     * null.
     */
    public void setCallVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    @Override
    public String toString() {
        // clientName and caseName do not appear in this text.
        return "AgentCall{" +
                "ongoing=" + ongoing +
                ", uniqueId='" + uniqueId + '\'' +
                ", timeEntered=" + timeEntered +
                ", timeStarted=" + timeStarted +
                ", timeTerminated=" + timeTerminated +
                ", inbound=" + inbound +
                ", queueId='" + queueId + '\'' +
                ", queueName='" + queueName + '\'' +
                ", rawQueueName='" + rawQueueName + '\'' +
                ", callerId='" + callerId + '\'' +
                ", urlToPop='" + urlToPop + '\'' +
                ", server='" + server + '\'' +
                ", transferTo='" + transferTo + '\'' +
                ", outcomeId='" + outcomeId + '\'' +
                ", outcome='" + outcome + '\'' +
                ", dnis='" + dnis + '\'' +
                ", ivrPath='" + ivrPath + '\'' +
                ", position=" + position +
                ", attempts=" + attempts +
                ", tag='" + tag + '\'' +
                ", features=" + features +
                ", variables=" + variables +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals an AgentCall.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentCall agentCall = (AgentCall) o;

        // clientName and caseName take no part in the comparison, so calls differing only there
        // are equal.
        if (ongoing != agentCall.ongoing) return false;
        if (timeEntered != agentCall.timeEntered) return false;
        if (timeStarted != agentCall.timeStarted) return false;
        if (timeTerminated != agentCall.timeTerminated) return false;
        if (inbound != agentCall.inbound) return false;
        if (position != agentCall.position) return false;
        if (attempts != agentCall.attempts) return false;
        if (uniqueId != null ? !uniqueId.equals(agentCall.uniqueId) : agentCall.uniqueId != null)
            return false;
        if (queueId != null ? !queueId.equals(agentCall.queueId) : agentCall.queueId != null)
            return false;
        if (queueName != null ? !queueName.equals(agentCall.queueName) : agentCall.queueName != null)
            return false;
        if (rawQueueName != null ? !rawQueueName.equals(agentCall.rawQueueName) : agentCall.rawQueueName != null)
            return false;
        if (callerId != null ? !callerId.equals(agentCall.callerId) : agentCall.callerId != null)
            return false;
        if (urlToPop != null ? !urlToPop.equals(agentCall.urlToPop) : agentCall.urlToPop != null)
            return false;
        if (server != null ? !server.equals(agentCall.server) : agentCall.server != null)
            return false;
        if (transferTo != null ? !transferTo.equals(agentCall.transferTo) : agentCall.transferTo != null)
            return false;
        if (outcomeId != null ? !outcomeId.equals(agentCall.outcomeId) : agentCall.outcomeId != null)
            return false;
        if (outcome != null ? !outcome.equals(agentCall.outcome) : agentCall.outcome != null)
            return false;
        if (dnis != null ? !dnis.equals(agentCall.dnis) : agentCall.dnis != null) return false;
        if (ivrPath != null ? !ivrPath.equals(agentCall.ivrPath) : agentCall.ivrPath != null)
            return false;
        if (tag != null ? !tag.equals(agentCall.tag) : agentCall.tag != null) return false;
        if (features != null ? !features.equals(agentCall.features) : agentCall.features != null)
            return false;
        return variables != null ? variables.equals(agentCall.variables) : agentCall.variables == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiply-by-31 scheme, treating null
        // references as 0, so equal calls hash alike; a field added to equals must also be added
        // here.
        int result = (ongoing ? 1 : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + timeEntered;
        result = 31 * result + timeStarted;
        result = 31 * result + timeTerminated;
        result = 31 * result + (inbound ? 1 : 0);
        result = 31 * result + (queueId != null ? queueId.hashCode() : 0);
        result = 31 * result + (queueName != null ? queueName.hashCode() : 0);
        result = 31 * result + (rawQueueName != null ? rawQueueName.hashCode() : 0);
        result = 31 * result + (callerId != null ? callerId.hashCode() : 0);
        result = 31 * result + (urlToPop != null ? urlToPop.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (transferTo != null ? transferTo.hashCode() : 0);
        result = 31 * result + (outcomeId != null ? outcomeId.hashCode() : 0);
        result = 31 * result + (outcome != null ? outcome.hashCode() : 0);
        result = 31 * result + (dnis != null ? dnis.hashCode() : 0);
        result = 31 * result + (ivrPath != null ? ivrPath.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + attempts;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (features != null ? features.hashCode() : 0);
        result = 31 * result + (variables != null ? variables.hashCode() : 0);
        return result;
    }

    /**
     * Object.clone copies each field, so the copy shares the features list and the variables map
     * with this call; the annotation keeps the method out of GWT client code, where clone is not
     * available.
     */
    @GwtIncompatible("GWT does not implement Object.clone()")
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
