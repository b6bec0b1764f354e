/*
 * Stand-in for the TPF framework's log-off (verb qm_logoff): it ends the session.
 */
package it.garlevan.tpf.transaction.user;

import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class LogOff implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn) {
		request.getSession().invalidate();
	}
}
