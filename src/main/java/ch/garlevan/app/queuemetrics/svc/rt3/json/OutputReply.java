package ch.garlevan.app.queuemetrics.svc.rt3.json;

/**
 * A base class to reply asynchronously to JS
 */
public abstract class OutputReply {

    /**
     * Reply status
     * OK: ok
     * ERROR: generic server error
     * NO_SESSION: the user was not allowed
     */
    public static enum Status {
        OK,
        ERROR,
        NO_SESSION,
        TOO_MANY_AGENTS,
        INVALID_SYNC_INPUT
    }

    /**
     * Defaults to ERROR, so a reply never passed through setup() reports failure.
     */
    public Status status = Status.ERROR;
    public int runTimeMs = 0;
    public long srvTime = 0;
    public String message = "";

    public OutputReply setup(Status st, int ms) {
        status = st;
        runTimeMs = ms;
        // The server time is taken when setup() runs, not when the reply is built.
        srvTime = System.currentTimeMillis();
        return this;
    }

}
