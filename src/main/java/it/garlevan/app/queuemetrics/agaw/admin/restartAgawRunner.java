/*
 * Restarts the agaw runner by running the reboot script named in the global properties through the
 * inherited runCommand. A successful restart is written to the system log; on failure a localised
 * error message is prepared instead. In both cases it sets KEY_status to OK or ERROR, KEY_message,
 * and KEY_mode set to RESTART in the context for the page.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.autenticazione.UpdaterOfLicense;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class restartAgawRunner extends UpdaterOfLicense implements
		TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");

		LProperties glob = FA.props(context);

		SysLog lg = new SysLog();
		lg.init(usr, request, context);

		// Estraggo i dati necessari
		boolean ok = false;
		// The script path is read from the global properties loaded just above.
		String theScript = getAgawRebootScript(glob);
		String msg = "";

		// Tenta il reboot
		ok = runCommand(theScript);
		// Only a successful run is logged; msg stays empty in that case.
		if (ok) {
			lg.agawRestarted(dbConn, usr, context);
		} else {
			msg = dec.k("keyinstall_err_restarting");
			ok = false;
		}

		// Riporta messaggi
		if (ok)
			ctx.putS("KEY_status", "OK");
		else
			ctx.putS("KEY_status", "ERROR");
		ctx.putS("KEY_message", msg);
		// RESTART tells the page which action produced these status keys, since the key update
		// writes the same keys with INSTALLKEY.
		ctx.putS("KEY_mode", "RESTART");
	}
}
