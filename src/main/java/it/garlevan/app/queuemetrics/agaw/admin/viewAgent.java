/*
 * Loads every queue the agent named in AGAW_agente belongs to, together with that agent's data in
 * each queue, and stores the result under AGAW_age_ltDat. The AgentReader is given the agent,
 * fetches the queues and then the data, and its results are read after both fetches. With an empty
 * agent name no query runs and an empty table is stored.
 */
package it.garlevan.app.queuemetrics.agaw.admin;

import it.garlevan.app.queuemetrics.agaw.BO.AgentReader;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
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
 * Fetches data from a specific agent in all his queues
 *  
 * 
 *
 */
public class viewAgent implements TpfProcessorInterface {
	
	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection dbConn) throws UserException, OptiLockException,
			TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser usr = (LUser) session.getAttribute("TPF_USER");
		
		String agent = ctx.getS("AGAW_agente");
		// Starts empty so that the page always finds a table under the key, even when no agent was
		// given.
		LTable ltRis = new LTable();
		if (agent.length() > 0) {
			AgentReader reader = new AgentReader(dbConn);
			reader.setAgent(agent);
			reader.fetchCompleteQueuesPerAgent();
			reader.fetchDataForAllQueues();
			ltRis = reader.getResults();
		}
		ctx.putLt("AGAW_age_ltDat", ltRis);
	}
}
