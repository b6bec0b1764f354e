package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/**
 * The console of a PBX with no driver (CLASSIC), and the base of the drivers.
 * Settings are read under the driver's tree: &lt;tree&gt;.&lt;key&gt;, or for a given server first
 * &lt;tree&gt;.&lt;server&gt;.&lt;key&gt;. A feature is enabled when the driver offers it; this console
 * offers none, and each action it is asked for is refused.
 */
public class BasicPbxConsole implements PBXConsole {

	protected LUser oU = null;
	protected LProperties props = null;
	protected Connection conn = null;
	protected Platform.Pbx pbxType = Platform.Pbx.CLASSIC;

	/** The root of this driver's settings. */
	public String defaultPropertiesTree() {
		return "platform.classic";
	}

	/** The driver's own feature switch. */
	public boolean isEnabledForThisDriver(Platform.PbxFeature f) {
		return false;
	}

	@Override
	public boolean isEnabled(Platform.PbxFeature feature) {
		return isEnabledForThisDriver(feature);
	}

	@Override
	public void setUp(LUser oU, LProperties props, Connection conn) throws TechException {
		this.oU = oU;
		this.props = props;
		this.conn = conn;
	}

	@Override
	public void setTypeOf(Platform.Pbx pbx) {
		this.pbxType = pbx;
	}

	@Override
	public Platform.Pbx getTypeOf() {
		return pbxType;
	}

	/** A null or empty server means the default one. */
	protected String getPropS(PServer server, String key, String def) {
		String tree = defaultPropertiesTree();
		if (props == null) {
			return def;
		}
		if (server != null && !server.getServerId().isEmpty()) {
			String v = props.getS(tree + "." + server.getServerId() + "." + key, null);
			if (v != null) {
				return v;
			}
		}
		return props.getS(tree + "." + key, def);
	}

	protected boolean getPropB(PServer server, String key, boolean def) {
		String v = getPropS(server, key, "").trim();
		if (v.isEmpty()) {
			return def;
		}
		return v.equalsIgnoreCase("true") || v.equals("1");
	}

	/** The login of the user the console acts for. */
	protected String getUserLogin() {
		return (oU == null) ? "" : oU.getLogin();
	}

	/** Hot-desking is on when default.hotdesking (its look-back window, in seconds) is above 0. */
	protected boolean isHotdeskingEnabled() {
		return props != null && U.cint(props.getS("default.hotdesking", "0")) > 0;
	}

	/** A fresh unique id for a queue_log event the console writes itself. */
	protected PUnqId uniqueIdManager() {
		return new PUnqId("qm-" + (System.currentTimeMillis() / 1000) + "." + U.getRandomString(6));
	}

	/** The agent code of the user (agents log on with their agent code as login). */
	protected PAgentCode getCurrentAgentCode() {
		return new PAgentCode(getUserLogin());
	}

	/** The pseudo-queue of events that belong to no queue. */
	protected PQueue queueNone() {
		return new PQueue("NONE");
	}

	private void notSupported(String action) throws UserException {
		throw new UserException("The PBX " + getTypeOf() + " does not support: " + action);
	}

	@Override
	public void login(PExtension to, PServer srv, PAgentCode code) throws UserException, TechException {
		notSupported("AGENTLOGIN");
	}

	@Override
	public void logout(PServer srv, PAgentCode code) throws UserException, TechException {
		notSupported("AGENTLOGOUT");
	}

	@Override
	public void addMember(PExtension to, PServer srv, PAgentCode code, List<PQueue> queues) throws UserException, TechException {
		notSupported("ADDMEMBER");
	}

	@Override
	public void removeMember(PExtension to, PServer srv, PAgentCode code, List<PQueue> queues) throws UserException, TechException {
		notSupported("REMOVEMEMBER");
	}

	@Override
	public void pause(PExtension to, PServer srv, PAgentCode code, PPause pausa) throws UserException, TechException {
		notSupported("PAUSE");
	}

	@Override
	public void unpause(PExtension to, PServer srv, PAgentCode code) throws UserException, TechException {
		notSupported("UNPAUSE");
	}

	@Override
	public void callOutcome(PServer srv, PUnqId id, POutcome outcome) throws UserException, TechException {
		notSupported("CALLOUTCOME");
	}

	@Override
	public void addFeatureCode(PServer srv, PUnqId id, PCallFtr ftr) throws UserException, TechException {
		notSupported("ADDFEATURECODE");
	}

	@Override
	public void removeFeatureCode(PServer srv, PUnqId id, PCallFtr ftr) throws UserException, TechException {
		notSupported("REMOVEFEATURECODE");
	}

	@Override
	public void customDial(PExtension to, PServer srv, PQueue queue, PExtension dialThis) throws UserException, TechException {
		notSupported("CUSTOMDIAL");
	}

	@Override
	public void sendText(PExtension to, PServer srv, PExtension dialThis, String text) throws UserException, TechException {
		notSupported("SENDTEXT");
	}

	@Override
	public void softHangup(PExtension to, PServer srv, PUnqId uniqueId, PAgentCode code) throws UserException, TechException {
		notSupported("SOFTHANGUP");
	}

	@Override
	public void transfer(PExtension to, PServer srv, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException {
		notSupported("TRANSFER");
	}

	@Override
	public void inboundMonitor(PBXConsole.SpyMode type, PExtension to, PServer srv, PAgentCode code, PExtension destination, PExtension ourExtension, PUnqId ourId, PQueue queue, String fname, PUnqId spiedUniqueId) throws UserException, TechException {
		notSupported("SPY_INBOUND");
	}

	@Override
	public void outboundMonitor(PBXConsole.SpyMode type, PExtension to, PServer srv, PAgentCode code, PExtension destination, PExtension ourExtension, PUnqId ourId, PQueue queue, String fname, PUnqId spiedUniqueId) throws UserException, TechException {
		notSupported("SPY_OUTBOUND");
	}

	@Override
	public void writeInfoVar(PServer srv, PUnqId spiedUniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException {
		notSupported("WRITE_INFO_VAR");
	}
}
