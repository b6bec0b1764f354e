package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

/**
 * The stints (passes through a queue) of a call. BasicCall only carries it; it is Serializable
 * because BasicCall is.
 */
public class Stints implements Serializable {
}
