package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedFeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedVarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.SkillEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.tpf.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A record of a call's basic data and of the events applied to it
 */
public class InfoRecord implements Serializable, Cloneable {

    private int tstStart = 0;
    private String astCallId = null;
    private String caller = null;
    private String dnis = null;
    private String queue = null;
    /**
     * Starts as the shared immutable empty list. Adding to it directly would throw, so events must
     * go through queue().
     */
    private List<CallEvent> callEvents = Collections.emptyList();

    /**
     * Scans from the newest event backwards. Matches the exact class only, so subclasses are not
     * found.
     */
    public CallEvent getLastEventOfType(Class eventClass) {
        int size = getCallEvents().size();

        for (int j = 0; j < size; j++) {
            CallEvent event = getCallEvents().get(size - j - 1);
            if (event.getClass().equals(eventClass)) return event;
        }

        return null;
    }

    public AttemptEvent getLastAttemptEvent() {
        return (AttemptEvent) getLastEventOfType(AttemptEvent.class);
    }

    public MohEvent getLastMohEvent() {
        return (MohEvent) getLastEventOfType(MohEvent.class);
    }

    public IvrEvent getLastIvrEvent() {
        return (IvrEvent) getLastEventOfType(IvrEvent.class);
    }

    public CallTagEvent getLastCallTagEvent() {
        return (CallTagEvent) getLastEventOfType(CallTagEvent.class);
    }

    /**
     * Register a new event in the event queue.
     *
     * NOTE: while the event list is empty it is a shared empty list;
     * on the first event a list with room for five elements is allocated
     */
    public void queue(CallEvent ev) {

        // Also replaces a mutable list that happens to be empty.
        if (getCallEvents().isEmpty()) {
            setCallEvents(new ArrayList<CallEvent>(5));
        }

        getCallEvents().add(ev);
        /*
        * If this is an IvrEvent, use it to update getTstStart()
        * so that the start time is the earliest IVR timestamp seen
        *-----------------------------------------------------------------*/
        if (ev instanceof IvrEvent) {
            IvrEvent ie = (IvrEvent) ev;
            int ts = ie.getTimestamp();

            // Moves the start time to the earliest IVR timestamp. A negative start time is never
            // changed. Example: start 0, IVR at 100 gives 100. A later IVR at 90 gives 90, and one
            // at 120 leaves it at 90.
            if (getTstStart() == 0) {
                setTstStart(ts);
            } else if (getTstStart() > 0 && ts < getTstStart()) {
                setTstStart(ts);
            }
        }
    }

    /**
     * Removes only the oldest event of exactly this class and returns it, or null if there is
     * none. A non-empty list must be mutable.
     */
    public CallEvent removeType(Class clazz) {
        Iterator<CallEvent> callEventIterator = getCallEvents().iterator();

        while (callEventIterator.hasNext()) {
            CallEvent e = callEventIterator.next();

            if (e.getClass().equals(clazz)) {
                callEventIterator.remove();
                return e;
            }
        }

        return null;
    }

    /**
     * Retrieve the IVR option codes chosen
     */
    public String ivrChoice() {
        List<IvrEvent> ivrEvents = getListOfIvrEvents();

        if (ivrEvents.isEmpty()) return "";

        // A single event returns its digit even if it is a goal. With several events, non-goal
        // digits are joined in order. Example: "1", goal, "3" gives "13".
        if (ivrEvents.size() == 1) {
            return ivrEvents.get(0).getDigit();
        } else {
            StringBuilder sb = new StringBuilder();

            for (IvrEvent event : ivrEvents) {
                if(event.getType() != IvrEvent.Type.IVR_GOAL) {
                    sb.append(event.getDigit());
                }
            }

            return sb.toString();
        }
    }

    public String ivrGoal() {
        List<IvrEvent> ivrEvents = getListOfIvrEvents();

        if (ivrEvents.isEmpty()) return "";

        // The first goal wins when there are several.
        for (IvrEvent event : ivrEvents) {
            if(event.getType() == IvrEvent.Type.IVR_GOAL) {
                return event.getDigit();
            }
        }

        return "";
    }

    /**
     * Always returns a new list, so callers may change callEvents while looping over it.
     */
    private List getListOfEvents(Class keepClass) {
        List ret = new ArrayList(5);

        for(CallEvent ce: getCallEvents()) {
            if (keepClass.equals(ce.getClass())) ret.add(ce);
        }

        return ret;
    }

    private List<IvrEvent> getListOfIvrEvents() {
        return getListOfEvents(IvrEvent.class);
    }

    private List<FeatureEvent> getListOfFeatureEvents() {
        return getListOfEvents(FeatureEvent.class);
    }

    private List<VarSetEvent> getListOfVarSetEvents() {
        return getListOfEvents(VarSetEvent.class);
    }

    private List<SkillEvent> getListOfSkills() {
        return getListOfEvents(SkillEvent.class);
    }

    /**
     * Get the IVR wait time, or -1 if there are no IVR events
     */
    public int ivrWait() {
        List<IvrEvent> ivrEvents = getListOfEvents(IvrEvent.class);

        int ret = 0;

        // Returns -1 so that "no IVR" can be told apart from IVR with zero duration. Example:
        // durations 5 and 7 give 12.
        if (ivrEvents.isEmpty()) ret = -1;
        else {
            for (IvrEvent event : ivrEvents) {
                ret += event.getDuration();
            }
        }

        return ret;
    }

    public String getCallTag() {
        CallTagEvent callTagEvent = getLastCallTagEvent();
        if(callTagEvent == null) return "";
        else return callTagEvent.getCode();
    }

    public int getNVars() {
        return getListOfVarSetEvents().size();
    }

    public int getNFeatures() {
        return getListOfFeatureEvents().size();
    }

    /**
     * Retrieve the feature codes set, each with its description
     */
    public Map<String, String> getFeatures() {
        List<FeatureEvent> list = getListOfFeatureEvents();

        // Immutable when empty. When a code repeats, the later event's description wins.
        Map<String, String> ret = Collections.emptyMap();

        if (list.size() > 0) {
            ret = new HashMap<String, String>();

            for (FeatureEvent event : list) {
                ret.put(event.getCode(), event.getEvDescription());
            }
        }

        return ret;
    }

    /**
     * Retrieve variable values, keyed by variable name
     */
    public Map<String, String> getVariables() {
        List<VarSetEvent> list = getListOfVarSetEvents();

        // A repeated name keeps the later value.
        Map<String, String> ret = Collections.emptyMap();

        if (list.size() > 0) {
            ret = new HashMap<String, String>();

            for (VarSetEvent event : list) {
                ret.put(event.getName(), event.getValue());
            }
        }

        return ret;
    }

    /**
     * Atomically switch on/off a feature code. If value is true, turn it on,
     * if not turn it off.
     *
     * @param value
     * @param ts
     * @param code
     * @param description
     */
    public void setFeature(boolean value, int ts, String code, String description) {

        // Loops over a copy, so removing from callEvents here is safe. Each old entry for the code
        // is replaced by a deletion marker at the end of the list.
        for (FeatureEvent feature : getListOfFeatureEvents()) {
            if (feature.getCode().equals(code)) {
                getCallEvents().remove(feature);
                /*
                * If previous event for this feature is turning it on
                * we should forcibly mark the previous one as inactive
                *-------------------------------------------------------*/
                queue(DeletedFeatureEvent.build(ts, feature));
            }
        }

        // The new feature is queued after any deletion markers.
        if (value) {
            queue(FeatureEvent.build(ts, code, description));
        }
    }

    public void setVariable(boolean value, int ts, String code, String description) {
        for (VarSetEvent event : getListOfVarSetEvents()) {
            if (event.getName().equals(code)) {
                getCallEvents().remove(event);
                /*
                * If previous event for this variable is setting it
                * we should forcibly mark the previous one as inactive
                *-------------------------------------------------------*/
                queue(DeletedVarSetEvent.build(ts, event));
            }
        }

        if (value) {
            queue(VarSetEvent.build(ts, code, description));
        }
    }

    /**
     * Allow to get a dummy InfoRecord just to handle events
     */
    public static InfoRecord buildDummyForEvents(List<CallEvent> eventList) {
        InfoRecord ret = new InfoRecord();

        // A null list keeps the shared empty one. A given list is used as is, and queue() adds to
        // it when it is not empty.
        if(eventList != null) ret.setCallEvents(eventList);

        return ret;
    }

    /*
    * Getter and setter methods
    */
    public int getTstStart() {
        return tstStart;
    }

    public void setTstStart(int tstStart) {
        this.tstStart = tstStart;
    }

    public String getAstCallId() {
        return astCallId;
    }

    public void setAstCallId(String astCallId) {
        this.astCallId = astCallId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getDnis() {
        return dnis;
    }

    public void setDnis(String dnis) {
        this.dnis = dnis;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public List<CallEvent> getCallEvents() {
        return callEvents;
    }

    public void setCallEvents(List<CallEvent> callEvents) {
        this.callEvents = callEvents;
    }

    /***************************************************************\
    * Skill handling
    *
    * Add a skill request, if the skill is named and its value
    * is positive
    *
    * @param ts
    * @param skillId
    * @param skillValue
    \***************************************************************/
    public void addSkill(int ts, String skillId, String skillValue) {
        int value = U.cint(skillValue);

        // skillId must not be null. Blank names and values of zero or less are ignored.
        if (skillId.trim().isEmpty() || value <= 0) return;

        queue(SkillEvent.build(ts, skillId, value));
    }

    /***************************************************************\
    * Skill handling
    *
    * List a sorted view of all skill requests
    \***************************************************************/
    public Map<String, Integer> getSkills() {
        // List of all skills set
        List<SkillEvent> skillEvents = getListOfSkills();

        // Immutable when empty.
        if(skillEvents.isEmpty()) return Collections.emptyMap();

        // Map of all skills set (unique)
        Map<String, Integer> skills = new TreeMap<String, Integer>();

        // Sorted by skill name. A repeated skill keeps its latest value. Example: A=2 then A=5
        // gives A=5.
        for (SkillEvent se : skillEvents) {
            skills.put(se.getSkillRequested(), se.getSkillValue());
        }

        return skills;
    }

    /***************************************************************\
    * Skill handling
    *
    * Compute the number of distinct skills requested
    \***************************************************************/
    public int getNSkills() {
        // Counts distinct skill names, not requests.
        return getSkills().size();
    }

    /**
     * Shallow copy: the clone shares the same event list.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "InfoRecord{" +
                "tstStart=" + tstStart +
                ", astCallId='" + astCallId + '\'' +
                ", caller='" + caller + '\'' +
                ", dnis='" + dnis + '\'' +
                ", queue='" + queue + '\'' +
                ", callEvents=" + callEvents +
                '}';
    }
}
