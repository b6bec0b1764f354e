/*
 * Measures wall-clock time from construction and logs a message with the elapsed milliseconds
 * appended, at error level past one second and at warn level otherwise.
 */
package it.garlevan.app.queuemetrics._tpf_staging;

import it.garlevan.tpf.Str;

import org.slf4j.Logger;

public class MiniTimer {

// --------------------------------------------------------------------------

	long t0;

// --------------------------------------------------------------------------

	public MiniTimer() {
		t0=System.currentTimeMillis();
	}

// --------------------------------------------------------------------------

	public int durationMs() {
		// Elapsed time since construction; the int cast holds up to about 24.8 days of
		// milliseconds.
		return (int)(System.currentTimeMillis()-t0);
	}

// --------------------------------------------------------------------------

	public void logSlow(Logger l, String msg, Object... values) {
		int dur=durationMs();
		msg=Str.str(msg," - took ",dur," ms");
		// The comparison is strict, so 1000 ms logs at warn and 1001 ms at error.
		if(dur>1000) l.error(msg,values);
		else l.warn(msg,values);
	}

// --------------------------------------------------------------------------
}
