package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.common.containers.LTable;

/**
 * The code that names one call for the call-detail popup: a two-letter kind, a colon and the
 * call id of queue_log, e.g. "OK:1700000000.42" for an answered call, "KO:..." for an unanswered
 * one and "IV:..." for a call that stayed in the IVR. The rows of the answered, unanswered and IVR
 * call tables (as CODA_ltOK, CODA_ltKO) carry the call id in column COL_CALLID.
 */
public class UniqueFind {

	public static final String OK = "OK";
	public static final String KO = "KO";
	public static final String IVR = "IV";

	/** Column of the call id in the rows of the call tables. */
	public static final int COL_CALLID = 0;

	private static final String SEP = ":";

	public static String buildUniqueFindCodeForOK(LTable t, int row) {
		return build(OK, t.getS(row, COL_CALLID));
	}

	public static String buildUniqueFindCodeForKO(LTable t, int row) {
		return build(KO, t.getS(row, COL_CALLID));
	}

	public static String buildUniqueFindCodeForIVR(LTable t, int row) {
		return build(IVR, t.getS(row, COL_CALLID));
	}

	public static String build(String kind, String callId) {
		return kind + SEP + callId;
	}

	/** The call id of a code; a text without a kind is taken as a bare call id. */
	public static String getCallId(String code) {
		String c = (code == null) ? "" : code.trim();
		int p = c.indexOf(SEP);
		return (p == 2) ? c.substring(p + 1) : c;
	}
}
