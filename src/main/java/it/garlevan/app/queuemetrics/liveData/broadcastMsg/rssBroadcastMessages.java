package it.garlevan.app.queuemetrics.liveData.broadcastMsg;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.agaw.BO.AgentLUser;
import it.garlevan.app.queuemetrics.agaw.BO.AgentReader;
import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;
import it.garlevan.app.queuemetrics.agaw.BO.ExtendedLogOn;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * RSS feed for broadcast messages
 */
public class rssBroadcastMessages implements TpfProcessorInterface 
{

	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn) throws UserException, OptiLockException, TechException {
		  HttpSession oS = oRequest.getSession();
		    LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
		    LDecoder oDec = (LDecoder) oS.getAttribute("TPF_DECODER");
		    LUser oU = (LUser) oS.getAttribute("TPF_USER");
		    
		    LProperties oProp = FA.props(oServlet);
		    LTable ltRss = new LTable();
		    LTable ltArticles = new LTable();
		    
		    // This is how we represent time (number of seconds after 1/1/1970 0:00.00)
		 	int nNow = getTimestamp(new Date());
		    
		 	// Locate the RSS root path
			String cUserId = oC.getS("user");
			String cRootQm = Web.getWebappURI(oRequest);
			String cInst = FA.getQmPrefix(oRequest, "qm_rss_tasks");
			String cRootQmPath = oProp.getS("url.qm", cInst);
			String cRootRssPath = oProp.getS("url.rss", cInst);
			
			
		    // RSS feed info
			ltRss.putS(0, 0,  "QueueMetrics 23.09.9 Broadcast Messages");
			ltRss.putS(0, 1,  cRootRssPath+"/qm_rss_broadcasts.do?user="+cUserId);
			ltRss.putS(0, 2,  "Broadcast Messages for "+cUserId);
			ltRss.putS(0, 3,  "en");
			ltRss.putI(0, 4,  nNow);
			ltRss.putI(0, 5,  nNow);
			ltRss.putI(0, 6, 30);
			
			try
			{
				int nDefaultPasswordLevel = U.cint(oProp.getS("pwd.defaultLevel", Integer.toString(1)));
				int nMinAllowedPasswordLevel = U.cint(oProp.getS("pwd.minAllowedLevel", Integer.toString(1)));
				ExtendedLogOn oLon = new ExtendedLogOn(oConn, nMinAllowedPasswordLevel, nDefaultPasswordLevel);
				
				// Get the user and AgentReader instances
				AgentLUser oU_l = (AgentLUser) oLon.autenticaUser(cUserId, "", false, false);
				AgentReader ar = new AgentReader(oConn);

				// Load all the required agent info
				ar.setAgent(cUserId);
				ar.fastLoadAllDataForAgent();
				
				// Fetch the broadcast messages for this agent
				BroadcastMessages bm = new BroadcastMessages(oConn);
				LTable ltBroadCastMessages = bm.fetchAgentData(ar.getLoadedQueueList(),
						                                                             oU_l.getQMSupervisor(),oU_l.getQMLocation(),U.cint(oU_l.getUserId()));
				
				// At this point we can prepare data for the recevied articles
				for (int nb=0; nb<ltBroadCastMessages.numRows(); nb++)
				{
					int nTsts = FA.getTstsDataMysql(ltBroadCastMessages.getS(nb, 0));
					String cMessage = ltBroadCastMessages.getS(nb, 1);
					
					// Calculate digest
					int nHash = cMessage.hashCode();
					
					// Fill in the RSS data
					int nr = ltArticles.numRows();
					ltArticles.putS(nr, 0, cMessage);    // Title
					ltArticles.putS(nr, 1, "");  // Description
					ltArticles.putS(nr, 2, cMessage);         // Content
					ltArticles.putS(nr, 3, "MSG_HSH#"+nHash);  // Digest the path - RssLink
					ltArticles.putI(nr, 4, nTsts);  // Timestamp
				}
				
			} catch (LogonException oL)
			{
				U.log(oRequest, oServlet, "No user "+cUserId);
			}
			
			// Set up namespace
			oC.putLt("RSS_feedInfo", ltRss);
			oC.putLt("RSS_articles", ltArticles);
	}
	
	/**
	 * Will always return the timestamp of the Date you pass in, in seconds
	 * @param oDate the date to convert
	 */
	public int getTimestamp(Date oDate)
	{
		Long lMillis = oDate.getTime();
		return (int)(lMillis/1000);
	}
	
	

}
