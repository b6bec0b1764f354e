package ch.garlevan.app.queuemetrics.gwt.client;

/**
 * Converts between the clock of the browser and that of the server, by the difference the page
 * measured when it was set up. On the server JVM the two clocks are the same one.
 */
public class TimeConverter {

	/** Seconds the server clock is ahead of the client's. */
	private static int serverOffset = 0;

	/** A client epoch time (seconds) as server time. */
	public static long asServerTst(int clientTst) {
		return (long) clientTst + serverOffset;
	}
}
