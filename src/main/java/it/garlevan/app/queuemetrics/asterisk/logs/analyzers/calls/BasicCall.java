/*
 * Holds the data of one queued call on top of InfoRecord: enter and end times, wait and talk
 * lengths, agent, position and flags. Figures such as attempt counts, music-on-hold time and the
 * last attempting agent are not stored; they are derived on demand by scanning the inherited event
 * list, so they change as events are queued. setEnd splits the time after tstEnter into wait and
 * call length. init and copyInfoRecord fill this call from another record, and forceIntern swaps
 * string fields for what Interner.intern returns.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BasicCall extends InfoRecord implements Serializable, Cloneable {

    private String url = null;
    private String agent = null;
    private int agentRing = 0;
    private int tstEnter = 0;
    private int tstEnd = 0;
    private int waitLen = 0;
    private int callLen = 0;
    private int oPos = 0;
    private String serverId = null;
    /**
     * init does not copy this field, so it keeps whatever value it already had.
     */
    private Stints stints = null;
    private String complCode = null;
    private boolean outbound = false;
    private boolean isConnected = false;
    private String bridgedChannel = null;

    /**
     * The event list is taken by reference, so both records share it until a queue call on an
     * empty list replaces it with a new one.
     */
    public void init(BasicCall c) {
        this.setTstEnter(c.getTstEnter());
        this.setTstEnd(c.getTstEnd());
        this.setWaitLen(c.getWaitLen());
        this.setCallLen(c.getCallLen());
        this.setUrl(c.getUrl());
        this.setAgent(c.getAgent());
        this.setComplCode(c.getComplCode());
        this.setServerId(c.getServerId());
        this.setoPos(c.getoPos());
        this.setOutbound(c.isOutbound());
        this.setIsConnected(c.isIsConnected());
        this.setBridgedChannel(c.getBridgedChannel());
        this.setCallEvents(c.getCallEvents());
        this.setAgentRing(c.getAgentRing());
        // This runs last: setTstEnter above may already have set tstStart from tstEnter when it
        // was 0, and this step overwrites it only when c's tstStart is positive.
        this.copyInfoRecord(c);
    }

    /**
     * Merges rather than overwrites. dnis and caller are taken only when non-empty in the source,
     * tstStart only when positive, and queue only when this record has none yet. Events and call
     * id are always taken, even when null; for example, a null source caller leaves this caller
     * unchanged.
     */
    public void copyInfoRecord(InfoRecord infoRecord) {
        if(this.exists(infoRecord.getDnis())) this.setDnis(infoRecord.getDnis());
        if(this.exists(infoRecord.getCaller())) this.setCaller(infoRecord.getCaller());
        if(infoRecord.getTstStart() > 0) this.setTstStart(infoRecord.getTstStart());
        if(!this.exists(this.getQueue())) this.setQueue(infoRecord.getQueue());
        this.setCallEvents(infoRecord.getCallEvents());
        this.setAstCallId(infoRecord.getAstCallId());
    }

    /**
     * Whitespace-only values count as present.
     */
    private boolean exists(String value) {
        if(value == null) return false;
        return value.length() > 0;
    }

    /**
     * Does nothing while tstEnter is 0. Otherwise end is the end time, and callLen is what remains
     * after the wait. Example: tstEnter 100, waitLen 30, end 150 gives callLen 20. With end 120 the
     * wait is cut to 20 and callLen becomes 0.
     */
    public void setEnd(int end) {
        if (getTstEnter() > 0) {
            setTstEnd(end);

            if (getTstEnter() + getWaitLen() > end) {
                setCallLen(0);
                setWaitLen(end - getTstEnter());
            } else {
                setCallLen(end - (getTstEnter() + getWaitLen()));
            }
        }
    }

    /**
     * The InfoRecord part appended at the end also prints the whole event list.
     */
    @Override
    public String toString() {
        return "BasicCall{" +
                "url='" + url + '\'' +
                ", agent='" + agent + '\'' +
                ", agentRing=" + agentRing +
                ", tstEnter=" + tstEnter +
                ", tstEnd=" + tstEnd +
                ", waitLen=" + waitLen +
                ", callLen=" + callLen +
                ", oPos=" + oPos +
                ", serverId='" + serverId + '\'' +
                ", stints=" + stints +
                ", complCode='" + complCode + '\'' +
                ", outbound=" + outbound +
                ", isConnected=" + isConnected +
                ", bridgedChannel='" + bridgedChannel + '\'' +
                "} " + super.toString();
    }

    /**
     * tstEnd is not consulted; only a positive enter time and the connected flag matter.
     */
    public boolean isOngoing() {
        return (this.getTstEnter() > 0) && this.isIsConnected();
    }

    public void forceIntern() {
        setAstCallId(xIntern(getAstCallId()));
        setCaller(xIntern(getCaller()));
        setQueue(xIntern(getQueue()));
        setUrl(xIntern(getUrl()));
        setAgent(xIntern(getAgent()));
        setComplCode(xIntern(getComplCode()));
        setBridgedChannel(xIntern(getBridgedChannel()));

        // An empty list may be the shared Collections.emptyList, which is not an ArrayList, so it
        // is skipped. A list filled by queue is an ArrayList, and the cast relies on that.
        if(!getCallEvents().isEmpty()) {
            ((ArrayList)getCallEvents()).trimToSize();
        }
    }

    public String xIntern(String s) {
        return Interner.intern(s);
    }

    /*
    * Accessors
    */
    public boolean haveAttempts() {
        return this.getLastAttemptEvent() != null;
    }

    /**
     * Lost attempts plus one when an agent is set. For example, two AttemptEvents with an agent
     * set give 3.
     */
    public int getAttempts() {
        int ret = getLostAttempts();

        if(getAgent() != null) ret++;

        return ret;
    }

    /**
     * Uses instanceof, so subclasses of AttemptEvent count too. The getLast… lookups instead match
     * the exact class only.
     */
    public int getLostAttempts() {
        int nAtt = 0;

        for(CallEvent e: getCallEvents()) {
            if(e instanceof AttemptEvent) nAtt++;
        }

        return nAtt;
    }

    public List<AttemptEvent> getListOfLostAttempts() {
        List<CallEvent> events = getCallEvents();

        // With no events at all, the shared immutable empty list is returned, so callers must not
        // add to it. With events but no attempts, a new empty ArrayList comes back.
        if(events.isEmpty()) {
            return Collections.emptyList();
        }

        List<AttemptEvent> ret = new ArrayList<AttemptEvent>();

        for(CallEvent e: events) {
            if(e instanceof AttemptEvent) {
                ret.add((AttemptEvent) e);
            }
        }

        return ret;
    }

    /**
     * Uses the most recent event whose class is exactly AttemptEvent and returns 0 when there is
     * none.
     */
    public int getLastAtt() {
        AttemptEvent attemptEvent = getLastAttemptEvent();

        if(attemptEvent == null) return 0;
        else return attemptEvent.getTimestamp();
    }

    public String getAgentAtt() {
        AttemptEvent e = getLastAttemptEvent();

        if(e == null) return "";
        else return e.getAgent();
    }

    public boolean lastAttIsAA() {
        AttemptEvent e = getLastAttemptEvent();

        if(e == null) return false;
        else return e.isAA();
    }

    public int nMohEvents() {
        int nEvs = 0;

        for(CallEvent e: getCallEvents()) {
            if(e instanceof MohEvent)
                nEvs++;
        }

        return nEvs;
    }

    /**
     * Only closed MohEvents add their duration. An open one adds nothing until it closes, and
     * onMohSince reports its start instead.
     */
    public int totalMohTime() {
        int total = 0;

        for(CallEvent e: getCallEvents()) {
            if(e instanceof MohEvent) {
                MohEvent me = (MohEvent) e;
                if(!me.isOpen()) {
                    total += me.getDuration();
                }
            }
        }

        return total;
    }

    public int onMohSince() {
        // Looks only at the last event of exact class MohEvent. If that one is closed, the result
        // is 0 even if an earlier one is still open.
        MohEvent e = (MohEvent) getLastEventOfType(MohEvent.class);

        if(e != null && e.isOpen())
            return e.getTimestamp();
        else return 0;
    }

    /*
    * Getter and setter methods
    */

    public int getTstEnter() {
        return tstEnter;
    }

    /**
     * tstStart is seeded from tstEnter only while it is 0. For example, tstStart 0 with
     * setTstEnter(500) gives tstStart 500, while a tstStart of 480 already set from IVR events
     * stays 480.
     */
    public void setTstEnter(int tstEnter) {
        this.tstEnter = tstEnter;

        if(this.getTstStart() == 0) this.setTstStart(tstEnter);
    }

    public static boolean agentNeedsImplicitLogin(String agent) {
        // Agents whose name starts with "agent/" need an implicit login
        if(agent == null) return false;

        // The prefix test is case-sensitive, so "Agent/1" gives false.
        return agent.startsWith("agent/");
    }

    public boolean needsImplicitLogin() {
        // Outbound calls never need implicit logins
        if(this.isOutbound()) return false;

        return agentNeedsImplicitLogin(this.getAgent());
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public int getAgentRing() {
        return agentRing;
    }

    public void setAgentRing(int agentRing) {
        this.agentRing = agentRing;
    }

    public int getTstEnd() {
        return tstEnd;
    }

    public void setTstEnd(int tstEnd) {
        this.tstEnd = tstEnd;
    }

    public int getWaitLen() {
        return waitLen;
    }

    public void setWaitLen(int waitLen) {
        this.waitLen = waitLen;
    }

    public int getCallLen() {
        return callLen;
    }

    public void setCallLen(int callLen) {
        this.callLen = callLen;
    }

    public int getoPos() {
        return oPos;
    }

    public void setoPos(int oPos) {
        this.oPos = oPos;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Stints getStints() {
        return stints;
    }

    public void setStints(Stints stints) {
        this.stints = stints;
    }

    public String getComplCode() {
        return complCode;
    }

    public void setComplCode(String complCode) {
        this.complCode = complCode;
    }

    public boolean isOutbound() {
        return outbound;
    }

    public void setOutbound(boolean outbound) {
        this.outbound = outbound;
    }

    public boolean isIsConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean connected) {
        isConnected = connected;
    }

    public String getBridgedChannel() {
        return bridgedChannel;
    }

    public void setBridgedChannel(String bridgedChannel) {
        this.bridgedChannel = bridgedChannel;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the event list and stints with this
     * call.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
