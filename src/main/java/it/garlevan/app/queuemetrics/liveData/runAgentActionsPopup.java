package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Runs an agent action of the realtime page (the links of agentActionsDecor) through the console
 * of the configured PBX, for the agent POPUP_agentcode on extension POPUP_extension and server
 * POPUP_server: POPUP_func P pauses it with the pause code POPUP_pausecode, which may be empty
 * (key RT_PAUSEAGENT), U ends its pause (RT_UNPAUSEAGENT), R removes it from the queues of
 * POPUP_queue, separated by ':' (RT_REMOVEMEMBER), T sends the text POPUP_text to its extension
 * (RT_SENDTEXTAGENT). The outcome, or why nothing was sent, goes to POPUP_result.
 */
public class runAgentActionsPopup implements TpfProcessorInterface
{
	@Override
	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn)
			throws UserException, OptiLockException, TechException
	{
		HttpSession oS = oRequest.getSession();
		LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder) oS.getAttribute("TPF_DECODER");
		LUser oU = (LUser) oS.getAttribute("TPF_USER");
		String func = oC.getS("POPUP_func").toUpperCase();
		String key;
		Platform.PbxFeature feature;
		try {
			switch (func) {
				case "P": key = "RT_PAUSEAGENT"; feature = Platform.PbxFeature.PAUSE; break;
				case "U": key = "RT_UNPAUSEAGENT"; feature = Platform.PbxFeature.UNPAUSE; break;
				case "R": key = "RT_REMOVEMEMBER"; feature = Platform.PbxFeature.REMOVEMEMBER; break;
				case "T": key = "RT_SENDTEXTAGENT"; feature = Platform.PbxFeature.SENDTEXT; break;
				default: throw new UserException("Unknown agent action: " + func);
			}
			if (!oU.hasKey(key)) throw new UserException(oDec.k("rt_pop_agent_not_allowed"));
			PBXConsole pbx = PlatformFactory.getPbxConsole(oU, FA.props(oServlet), oConn, PlatformFactory.Page.REALTIME);
			if (!pbx.isEnabled(feature)) throw new UserException(oDec.k("rt_pop_not_supported"));

			PExtension ext = new PExtension(oC.getS("POPUP_extension"));
			PServer srv = new PServer(oC.getS("POPUP_server"));
			PAgentCode agent = new PAgentCode(oC.getS("POPUP_agentcode"));
			if (func.equals("P")) {
				pbx.pause(ext, srv, agent, new PPause(oC.getS("POPUP_pausecode").trim()));
			} else if (func.equals("U")) {
				pbx.unpause(ext, srv, agent);
			} else if (func.equals("R")) {
				List<PQueue> queues = new ArrayList<PQueue>();
				for (String q : oC.getS("POPUP_queue").split(":")) {
					if (!q.trim().isEmpty()) queues.add(new PQueue(q.trim()));
				}
				pbx.removeMember(ext, srv, agent, queues);
			} else {
				pbx.sendText(ext, srv, ext, oC.getS("POPUP_text"));
			}
			oC.putS("POPUP_result", oDec.k("rt_pop_done"));
		} catch (UserException e) {
			oC.putS("POPUP_result", e.getMessage());
		}
	}
}
