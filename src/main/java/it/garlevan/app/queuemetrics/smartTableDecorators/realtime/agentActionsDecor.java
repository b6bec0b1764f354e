/*
 * Builds the per-user set of agent actions for the realtime action dropdown, which the base
 * decorator renders. init stores the user and the agent table through the base class and records
 * the extension, server id and logged-in queue columns. It then fills the two action sections
 * according to the user's keys and the PBX console features, and must run before any cell is
 * decorated. Each agent action renders a javascript call whose arguments are read from the current
 * row and URL-encoded.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Questo decoratore spara le icone di chiamata delle funzioni possibili
 *  sull'agente.
 */
public class agentActionsDecor extends baseActionsDecor {
	static final Logger logger = LoggerFactory.getLogger (agentActionsDecor.class);
	/**
	 * Column indexes set in init and read by the inner action classes when rendering each row.
	 */
	private int agentExtensionCol ;
	private int agentServerIdCol ;
	private int queueLoggedInCol;

	/**
	 * Definisce una singola azione ad uso di questo decoratore
	 */
	private class AgentActionInfo extends ActionInfo {
		/**
		 *
		 * @param jsFunction
		 * @param icon
		 * @param name
		 * @param tooltip
		 */
		public AgentActionInfo(String jsFunction, String icon, String name, String tooltip) {
			super(jsFunction, icon, name, tooltip);
		}

		/**
		 * For agent "Agent/101", extension "SIP/201" and server id "1" this yields
		 * href="javascript:pauseAgent('101','201','1')": purgeSlash drops everything up to the
		 * first slash, and the server id is kept as it is.
		 */
		public String renderAnchorTarget(LTable lt, int row, int col) {
			StringBuffer target = new StringBuffer();
            String stAgent = lt.getS(row, col);
            stAgent = purgeSlash(stAgent);
            String stExt = purgeSlash(lt.getS(row, agentExtensionCol));
            String pbxServerId = lt.getS(row, agentServerIdCol);

			target.append("href=\"").append("javascript:").append(jsFunction).append("('")
					.append(Str.urlencode(stAgent)).append("','").append(Str.urlencode(stExt)).append("','")
					.append(Str.urlencode(pbxServerId)).append("')").append("\"");
			return target.toString();
		}

	}

	/**
	 * Definisce una singola azione ad uso di questo decoratore
	 */
	private class AgentActionRemoveMemberInfo extends AgentActionInfo {
		/**
		 *
		 * @param jsFunction
		 * @param icon
		 * @param name
		 * @param tooltip
		 */
		public AgentActionRemoveMemberInfo(String jsFunction, String icon, String name, String tooltip) {
			super(jsFunction, icon, name, tooltip);
		}

		/**
		 * Same call as the plain agent action, with the logged-in queue value inserted as the
		 * third argument before the server id, so the javascript function gets four arguments.
		 */
		public String renderAnchorTarget(LTable lt, int row, int col) {
			StringBuffer target = new StringBuffer();
            String stAgent = lt.getS(row, col);
			stAgent = purgeSlash(stAgent);
			
			String stExt = purgeSlash(lt.getS(row, agentExtensionCol));

			String pbxServerId = lt.getS(row, agentServerIdCol);

			String queueLoggedIn = lt.getS(row,queueLoggedInCol);

			target.append("href=\"").append("javascript:").append(jsFunction).append("('")
					.append(Str.urlencode(stAgent)).append("','").append(Str.urlencode(stExt)).append("','")
					.append(Str.urlencode(queueLoggedIn)).append("','").append(Str.urlencode(pbxServerId)).append("')").append("\"");
			return target.toString();
		}

	}

	/**
	 * Inizializza la tabella delle azioni
	 */
	public agentActionsDecor init(LProperties oP, LUser oU, LTable ltAgents, int iAgentExtCol, int iQueueLoggedInCol, int iAgentPbxServerIdCol) {
		// Creates the two empty action sections; without them initActionsInfo adds nothing.
		super.init(oU, ltAgents);

		agentExtensionCol = iAgentExtCol ;
		agentServerIdCol = iAgentPbxServerIdCol;
		queueLoggedInCol = iQueueLoggedInCol;
		initActionsInfo(oP);

		return this;
	}

	/**
	 * Inizializza la tabella delle azioni arricchendola di volta in volta
	 * delle specifiche azioni permesse ed ammesse per l'utente.
	 */
	private void initActionsInfo(LProperties oP) {
		try {
			// With no user or no sections, no action is added and both sections stay empty.
			if( oU==null ||  actions==null || actions.get(ACTIONINFO_SECTION_0)==null || actions.get(ACTIONINFO_SECTION_1)==null )
				return;

			// A TechException here or from a feature check is logged by the catch below, keeping
			// only the actions added so far; VNC and IM are added after this call, so they are
			// lost too if it fails.
			PBXConsole pbx = PlatformFactory.getPbxConsole(oU, oP, null, PlatformFactory.Page.REALTIME);

			if (oU.hasKey("MON_VNC")){
				actions.get(ACTIONINFO_SECTION_0).add(new VNCActionInfo());
			}
			if (oU.hasKey("MON_IM")) {
				actions.get(ACTIONINFO_SECTION_0).add(new IMActionInfo());
			}
			// Section 1 actions need both the user key and the matching PBX feature; they are
			// appended in this order, which is the order shown in the menu.
			if (oU.hasKey("RT_REMOVEMEMBER") && pbx.isEnabled( Platform.PbxFeature.REMOVEMEMBER ) ) {
				actions.get(ACTIONINFO_SECTION_1).add(new AgentActionRemoveMemberInfo("removeMember", "/img/icons_silk/door_out.png", "rt_removemember", "rt_removemember_tt"));
			}
			if (oU.hasKey("RT_PAUSEAGENT") && pbx.isEnabled( Platform.PbxFeature.PAUSE ) ) {
				actions.get(ACTIONINFO_SECTION_1).add(new AgentActionInfo("pauseAgent", "/img/icons_silk/cup.png", "rt_pauseagent", "rt_pauseagent_tt"));
			}
			if (oU.hasKey("RT_UNPAUSEAGENT") && pbx.isEnabled( Platform.PbxFeature.UNPAUSE ) ) {
				actions.get(ACTIONINFO_SECTION_1).add(new AgentActionInfo("unPauseAgent", "/img/icons_silk/cup_delete.png", "rt_unpauseagent", "rt_unpauseagent_tt"));
			}
			if (oU.hasKey("RT_SENDTEXTAGENT") && pbx.isEnabled( Platform.PbxFeature.SENDTEXT ) ) {
				actions.get(ACTIONINFO_SECTION_1).add(new AgentActionInfo("sendText", "/img/icons_silk/email.png", "rt_sendText", "rt_sendText_tt"));
			}

		} catch (TechException tE) {
			logger.error("", tE);
		}
	}

}
