/*
 * Declares what the application can ask of a PBX: set the console up for a user, name and read its
 * PBX type, ask whether a feature is offered, and run actions on agents, queues and calls.
 * PlatformFactory picks an implementation from platform.pbx, calls setTypeOf and then setUp, and
 * returns a proxy that writes each action to the syslog. BasicPbxConsole offers no feature and
 * refuses every action with a UserException that names the matching PbxFeature.
 */
package ch.garlevan.app.queuemetrics.platform;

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
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/**
 * What the application can ask of a PBX: which features it offers, and the actions on agents and
 * calls. setUp must run before any action.
 */
public interface PBXConsole {

	/** How a supervisor listens to a call. */
	public static enum SpyMode {
		LISTEN, WHISPER, BARGE
	}

	/**
	 * BasicPbxConsole only stores the three values; until they are set, its property lookups give
	 * their defaults.
	 */
	public void setUp(LUser u, LProperties p, Connection conn) throws TechException;

	/**
	 * PlatformFactory calls this before setUp; BasicPbxConsole starts as CLASSIC and puts the type
	 * into the message of each refused action.
	 */
	public void setTypeOf(Platform.Pbx pbx);

	public Platform.Pbx getTypeOf();

	/**
	 * In BasicPbxConsole this delegates to isEnabledForThisDriver, which is false for every
	 * feature, so a driver overrides that method to offer features.
	 */
	public boolean isEnabled(Platform.PbxFeature feature);

	/**
	 * Refusals come back as UserException and technical failures as TechException; BasicPbxConsole
	 * refuses login under the name AGENTLOGIN, and each other action under its own feature name.
	 */
	public void login(PExtension to, PServer srv, PAgentCode code) throws UserException, TechException;

	public void logout(PServer srv, PAgentCode code) throws UserException, TechException;

	public void addMember(PExtension to, PServer srv, PAgentCode code, List<PQueue> queues) throws UserException, TechException;

	public void removeMember(PExtension to, PServer srv, PAgentCode code, List<PQueue> queues) throws UserException, TechException;

	public void pause(PExtension to, PServer srv, PAgentCode code, PPause pausa) throws UserException, TechException;

	public void unpause(PExtension to, PServer srv, PAgentCode code) throws UserException, TechException;

	public void callOutcome(PServer srv, PUnqId id, POutcome outcome) throws UserException, TechException;

	public void addFeatureCode(PServer srv, PUnqId id, PCallFtr ftr) throws UserException, TechException;

	public void removeFeatureCode(PServer srv, PUnqId id, PCallFtr ftr) throws UserException, TechException;

	public void customDial(PExtension to, PServer srv, PQueue queue, PExtension dialThis) throws UserException, TechException;

	public void sendText(PExtension to, PServer srv, PExtension dialThis, String text) throws UserException, TechException;

	public void softHangup(PExtension to, PServer srv, PUnqId uniqueId, PAgentCode code) throws UserException, TechException;

	public void transfer(PExtension to, PServer srv, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException;

	/**
	 * Both monitor calls share one signature; BasicPbxConsole refuses them as SPY_INBOUND and
	 * SPY_OUTBOUND, and type picks LISTEN, WHISPER or BARGE.
	 */
	public void inboundMonitor(SpyMode type, PExtension to, PServer srv, PAgentCode code, PExtension destination, PExtension ourExtension, PUnqId ourId, PQueue queue, String fname, PUnqId spiedUniqueId) throws UserException, TechException;

	public void outboundMonitor(SpyMode type, PExtension to, PServer srv, PAgentCode code, PExtension destination, PExtension ourExtension, PUnqId ourId, PQueue queue, String fname, PUnqId spiedUniqueId) throws UserException, TechException;

	public void writeInfoVar(PServer srv, PUnqId spiedUniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException;
}
