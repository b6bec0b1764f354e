/*
 * Describes one queue as seen by an agent, with ids lowercased by build, and tracks a pending
 * log-on or log-off request per queue. A mark method starts a countdown, timerTick is then called
 * periodically, and either the matching confirm method returns the cell to confirmed or the
 * countdown runs out and the timeout is flagged. Status methods are synchronized on the instance,
 * so ticks and confirmations from different threads see one consistent state.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This class simply gives visibility of the queues that
 * the agent is in.
 */
public class AgentQueue {

    /**
     * A new queue starts confirmed, so timerTick does nothing until a mark method is called.
     */
    private static final int STATUS_PENDING_LOGOFF = 0;
    private static final int STATUS_PENDING_LOGON = 1;
    private static final int STATUS_CONFIRMED = 2;
    // loops
    private static final int TIMEOUT_VALUE = 6;
    public String id = "";
    public String nome = "";
    public boolean inbound = true;
    public boolean isUnDefined = false;
    public boolean agentCanJoin = true;
    // Whether the agent is a known member of the queue
    public boolean knownMember = false;
    // Penalty the agent has on this queue
    public QueuePenalty level = QueuePenalty.UNKNOWN;
    public String wbCampaings = "";
    public int wbRecallMaxDays = 0;
    private int cellStatus = STATUS_CONFIRMED;
    private int cellStatusTimer = 0;
    private boolean timeoutElapsed = false;

    public boolean showPriority = true;

    public static final String PLACEHOLDER_ALL_QUEUES = "*ALL*";

    /**
     * Only id and wbCampaigns are lowercased; nome is stored unchanged.
     */
    public static AgentQueue build(String id, String nome, boolean inbound, boolean isUndef, boolean agentCanJoin, QueuePenalty level, boolean showPenalty, String wbCampaigns, int wbLen) {
        AgentQueue a = new AgentQueue();
        a.id = gwtLcId(id);
        a.nome = nome;
        a.inbound = inbound;
        a.isUnDefined = isUndef;
        a.agentCanJoin = agentCanJoin;
        a.level = level;
        a.wbCampaings = gwtLcId(wbCampaigns);
        a.wbRecallMaxDays = wbLen;
        a.showPriority = showPenalty;
        return a;
    }

    /**
     * All queues are converted to lower case
     */
    public static String gwtLcId(String s) {
        // Locale.ROOT keeps the result independent of the default locale, whose casing rules
        // differ for some letters.
        if (s == null) {
            return "";
        }
        return s.toLowerCase(Locale.ROOT);
    }

    /**
     * Ids differing only in case collapse into one entry, so the result can be smaller than the
     * input.
     */
    public static Set<String> gwtLcSet(Set<String> s) {
        Set<String> lowerCased = new HashSet<String>();
        for (String id : s) {
            lowerCased.add(gwtLcId(id));
        }
        return lowerCased;
    }

    public static AgentQueue fake(String id) {
        return build(id, "Q: " + id, true, false, false, QueuePenalty.UNKNOWN, true, "", 0);
    }

    @Override
    public String toString() {
        return id;
    }

    public boolean isUndefined() {
        return isUnDefined;
    }

    /////////////////////////////////////////
    // Queue penalty, keeping track of its
    // code and value.
    public static enum QueuePenalty {
        UNKNOWN("U", -1),
        MAIN("M", 0),
        WRAP("W", 1),
        SPILL("S", 2);

        public final String code;
        public final int value;

        private QueuePenalty(String code, int value) {
            this.code = code;
            this.value = value;
        }
    }

    //
    ////////////////////////////////////////

    public boolean agentIsAssignedOn() {
        // MAIN has value 0 but still counts as assigned; only UNKNOWN does not.
        return level != QueuePenalty.UNKNOWN;
    }

    // Manage cell status. A request puts the cell in a pending status.
    // Then, we periodically call timerTick(); once the counter has run
    // out, the timeout is marked as elapsed.

    /**
     * Confirms the request as completed.
     */
    synchronized public void confirmLoggedOn() {
        // A confirmation arriving while a log-off is pending leaves the state unchanged.
        if (cellStatus == AgentQueue.STATUS_PENDING_LOGON) {
            resetCellPendingStatus();
        }
    }

    synchronized public boolean isPendingForLogOn() {
        return cellStatus == AgentQueue.STATUS_PENDING_LOGON;
    }

    /**
     * Confirms the request as completed.
     */
    synchronized public void confirmLoggedOut() {
        if (cellStatus == AgentQueue.STATUS_PENDING_LOGOFF) {
            resetCellPendingStatus();
        }
    }

    synchronized public boolean isPendingForLogOff() {
        return cellStatus == AgentQueue.STATUS_PENDING_LOGOFF;
    }

    synchronized public boolean isConfirmed() {
        return cellStatus == AgentQueue.STATUS_CONFIRMED;
    }

    synchronized public int getStatus() {
        return cellStatus;
    }

    synchronized public void markCellInPendingLogOnStatus() {
        // Clears any earlier timeout flag, so a new request gets the full countdown even if the
        // previous one had elapsed.
        cellStatusTimer = TIMEOUT_VALUE;
        cellStatus = AgentQueue.STATUS_PENDING_LOGON;
        timeoutElapsed = false;
    }

    synchronized public void markCellInPendingLogOffStatus() {
        cellStatusTimer = TIMEOUT_VALUE;
        cellStatus = AgentQueue.STATUS_PENDING_LOGOFF;
        timeoutElapsed = false;
    }

    synchronized public void resetCellPendingStatus() {
        cellStatusTimer = 0;
        cellStatus = AgentQueue.STATUS_CONFIRMED;
        timeoutElapsed = false;
    }

    synchronized public boolean isTimeoutElapsed() {
        return timeoutElapsed;
    }

    /**
     * @return true if the timeout has elapsed
     */
    synchronized public boolean timerTick() {

        // With the timer at 6, six ticks return false while counting down to 0, and the seventh
        // sets the flag and returns true; the timer stays at 0, so later ticks keep returning true
        // until the status is reset.
        if (cellStatus == AgentQueue.STATUS_CONFIRMED) {
            return false;
        }

        if (cellStatusTimer > 0) {
            cellStatusTimer--;
            return false;
        } else {
            timeoutElapsed = true;
            return true;
        }
    }

    synchronized public void forceElapsed() {
        // Only zeroes the countdown; the flag is set on the next timerTick while the cell is still
        // pending.
        cellStatusTimer = 0;
    }
}
