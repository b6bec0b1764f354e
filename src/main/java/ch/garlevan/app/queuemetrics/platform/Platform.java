package ch.garlevan.app.queuemetrics.platform;

/**
 * The kinds of PBX the application talks to, and the features a PBX or a dialer may offer.
 */
public class Platform {

	/**
	 * The PBX type, chosen by the property platform.pbx. CLASSIC has no driver of its own: it
	 * offers no feature.
	 */
	public static enum Pbx {
		CLASSIC, JSONAPI, MIRTAPBX
	}

	public static enum PbxFeature {
		AGENTLOGIN, AGENTLOGOUT, ADDMEMBER, REMOVEMEMBER, PAUSE, UNPAUSE, CALLOUTCOME,
		ADDFEATURECODE, REMOVEFEATURECODE, CUSTOMDIAL, SENDTEXT, SOFTHANGUP, TRANSFER,
		SPY_INBOUND, SPY_OUTBOUND, WRITE_INFO_VAR
	}

	public static enum DialerFeature {
		SCHEDULE_RECALLS
	}
}
