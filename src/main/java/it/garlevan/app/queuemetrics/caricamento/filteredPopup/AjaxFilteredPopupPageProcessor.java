/*
 * Handles a request for the filtered popup page by reading the context stored in the HTTP session
 * and, for the single popup type, exposing the popup name and recipe as request attributes for
 * rendering. The context keys match the query parameters that AjaxFilterPopupDecor puts into the
 * popup link.
 */
package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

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

public class AjaxFilteredPopupPageProcessor implements TpfProcessorInterface {
	@Override
	public void doRun(HttpServletRequest req, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = req.getSession();
		// The context must already be in the session under this key, or the check below throws a
		// NullPointerException.
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
		
		// The comparison ignores case, so "SINGLE" also matches; any other type leaves both
		// request attributes unset.
		if(ctx.getS("AFP_poptype").equalsIgnoreCase("single")){
			req.setAttribute("popup", ctx.getS("AFP_popup"));
			req.setAttribute("recipe", ctx.getS("AFP_recipe"));
		}
	}
}
