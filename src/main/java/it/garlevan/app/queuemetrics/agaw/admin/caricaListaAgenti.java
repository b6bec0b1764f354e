/*
 * Reads the session's context, decoder and user in the same way as the other admin processors. It
 * runs no query and stores nothing in the context.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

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

public class caricaListaAgenti implements TpfProcessorInterface{

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		// Each cast expects the session attribute to hold that exact type; any other object stored
		// there raises a ClassCastException.
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
	}
}
