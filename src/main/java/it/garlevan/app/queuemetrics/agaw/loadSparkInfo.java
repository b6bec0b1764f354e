/*
 * Reads agaw.properties through the servlet context and copies the client refresh rate, the Spark
 * URL and the Spark user into the session context for the page. Missing keys fall back to
 * defaults: 10000 for the refresh rate and an empty string for the other two.
 */
package it.garlevan.app.queuemetrics.agaw;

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

/**
 * Loads information related to connection with Spark
 * 
 *
 */
public class loadSparkInfo implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
		LProperties prop = new LProperties();
		prop.setFilename("agaw.properties");
		prop.load(context);
		// All three values are stored as strings, including the refresh rate and its default of
		// 10000.
		ctx.putS("AGAW_refreshrate", prop.getS("client.refresh", "10000"));
		ctx.putS("AGAW_sparkurl", prop.getS("client.sparkurl", ""));
		ctx.putS("AGAW_sparkuser", prop.getS("client.sparkuser", ""));
	}
}
