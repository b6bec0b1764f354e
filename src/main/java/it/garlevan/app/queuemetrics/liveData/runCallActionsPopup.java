/*
 * Turns a call-actions popup request into a PBX command: it checks the action code and the user's
 * key, gets the PBX console for the realtime page, checks that the console supports the feature,
 * then hangs up or transfers the call. POPUP_result holds the done text only when the command
 * returns. Every check here throws a UserException to the caller instead of writing a message.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Runs the action of the call-actions popup (openCallActionsPopup) through the console of the
 * configured PBX: POPUP_func H hangs up the call POPUP_callId (key RT_HANGUPCALL), N transfers it
 * to POPUP_transfer_extension (key RT_TRANSFERCALL). The outcome goes to POPUP_result.
 */
public class runCallActionsPopup implements TpfProcessorInterface
{
	@Override
	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn)
			throws UserException, OptiLockException, TechException
	{
		HttpSession oS = oRequest.getSession();
		LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder) oS.getAttribute("TPF_DECODER");
		LUser oU = (LUser) oS.getAttribute("TPF_USER");
		// Cleared first, so any failure below leaves POPUP_result empty rather than holding an
		// earlier outcome.
		oC.putS("POPUP_result", "");
		String func = oC.getS("POPUP_func");
		boolean hangup = func.equalsIgnoreCase("H");
		// Any code other than H is mapped to TRANSFER here, and the next line rejects everything
		// except N.
		Platform.PbxFeature feature = hangup ? Platform.PbxFeature.SOFTHANGUP : Platform.PbxFeature.TRANSFER;
		if (!hangup && !func.equalsIgnoreCase("N")) throw new UserException("Unknown call action: " + func);
		if (!oU.hasKey(hangup ? "RT_HANGUPCALL" : "RT_TRANSFERCALL")) throw new UserException(oDec.k("rt_pop_not_allowed"));

		PBXConsole pbx = PlatformFactory.getPbxConsole(oU, FA.props(oServlet), oConn, PlatformFactory.Page.REALTIME);
		if (!pbx.isEnabled(feature)) throw new UserException(oDec.k("rt_pop_not_supported"));

		// The server and the unique id both come from the parsed POPUP_callId; no separate server
		// field is read.
		QMUId id = QMUId.parse(oC.getS("POPUP_callId").trim());
		PExtension ext = new PExtension(oC.getS("POPUP_extension"));
		PServer srv = new PServer(id.getServer());
		PUnqId uid = new PUnqId(id.getUniqueId());
		PAgentCode agent = new PAgentCode(oC.getS("POPUP_agentcode"));
		if (hangup) {
			pbx.softHangup(ext, srv, uid, agent);
		} else {
			// The target is POPUP_transfer_extension; POPUP_extension is passed as the extension
			// acting on the call.
			pbx.transfer(ext, srv, uid, agent, new PExtension(oC.getS("POPUP_transfer_extension")));
		}
		oC.putS("POPUP_result", oDec.k("rt_pop_done"));
	}
}
