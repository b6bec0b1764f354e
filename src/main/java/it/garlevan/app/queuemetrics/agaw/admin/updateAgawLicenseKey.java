/*
 * Installs a new agaw activation key submitted in KEY_value, then restarts the runner. The user
 * must hold the KEYUPDATE key, or a UserException ends the request. A non-empty key is stripped of
 * spaces and line breaks and then checked three ways: agaw.properties must be writable, a reboot
 * script must be configured, and the activation string must be valid. Each failed check adds an
 * error line. Only when all three pass is runner.activation written and the script run. The
 * outcome is stored in KEY_status (OK, ERROR or NOKEY), KEY_message and KEY_mode.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.autenticazione.UpdaterOfLicense;
import it.garlevan.tpf.U;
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

public class updateAgawLicenseKey extends UpdaterOfLicense implements
		TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");

		String kv = ctx.getS("KEY_value");

		// Utente deve possedere speciale permesso
		if (!usr.hasKey("KEYUPDATE")) {
			// The permission check comes before any logging, file access or script run.
			throw new UserException(dec.k("keyinstall_err_nokey"));
		}

		LProperties glob = FA.props(context);

		SysLog lg = new SysLog();
		lg.init(usr, request, context);
		// When KEY_xmlRpc is defined, the submitted key is logged as received over XML-RPC before
		// any validation, so keys that later fail the checks are logged too.
		if (ctx.defined("KEY_xmlRpc")) {
			lg.agawKeyXmlRpc(dbConn, usr, context, kv);
		}

		// Estraggo i dati necessari
		boolean ok = false;
		boolean keyPresent = false;
		String theScript = getAgawRebootScript(glob);
		String msg = "";

		// Verifica se ha senso aggiornare l'attivazione
		if (kv.length() > 0) {
			// keyPresent tells an empty submission (NOKEY) apart from one that failed (ERROR).
			keyPresent = true;
			// For example, "AB CD\r\nEF" becomes "ABCDEF" before it is validated and saved.
			kv = U.subst(kv, " ", "");
			kv = U.subst(kv, "\n", "");
			kv = U.subst(kv, "\r", "");

			ok = true; // Crediamo nel buono utente

			// Verifica se le componenti terze sono tutte ok
			String fn = context.getRealPath("/WEB-INF");
			// The checks run in sequence without stopping, so msg can hold several errors, each
			// followed by <br>.
			if (!isFileWritable(fn + "/agaw.properties")) {
				msg += dec.k("keyinstall_err_nowrite") + "<br>";
				ok = false;
			}
			if (theScript.length() == 0) {
				msg += dec.k("keyinstall_err_noscript") + "<br>";
				ok = false;
			}
			if (!controllaStringaAttivazione(kv)) {
				msg += dec.k("keyinstall_err_wrongcode") + "<br>";
				ok = false;
			}

			// Smanetta
			if (ok) {
				// OK, tutto top. Aggiornamento file properties
				if (updateAgawProperties(fn, kv, "runner.activation")) {
					// Aggiornamento Agaw

					// Tenta il reboot
					ok = runCommand(theScript);
					if (ok) {
						lg.agawKeyChanged(dbConn, usr, context, kv);
					} else {
						// Here msg is replaced rather than appended to; it is empty at this point,
						// because reaching this branch needs all three checks to have passed.
						msg = dec.k("keyinstall_err_restarting");
						ok = false;
					}
				} else {
					// Fail su aggiornamento file
					msg = dec.k("keyinstall_err_updatefile");
					ok = false;
				}
			}
		}

		// Riporta messaggi
		if (keyPresent) {
			// Status depends on keyPresent first, so an empty submission never reports OK or
			// ERROR.
			if (ok)
				ctx.putS("KEY_status", "OK");
			else
				ctx.putS("KEY_status", "ERROR");
		} else
			ctx.putS("KEY_status", "NOKEY");

		ctx.putS("KEY_message", msg);
		ctx.putS("KEY_mode", "INSTALLKEY");

	}

}
