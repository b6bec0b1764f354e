package ch.garlevan.app.queuemetrics.synchronizer.comparator;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentOnQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SPbxAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.STenantAction;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds create, delete and update action lists that turn the reality configuration into the
 * source one. The action ids come from a process-wide counter.
 */
public class SyncComparator
{
	static final Logger logger = LoggerFactory.getLogger(SyncComparator.class);
	private static int actionCount =0;
	
	/**
	 * Name parts select which lists compare fills: CR creates, UPD updates, DEL deletes. The _USR
	 * suffix also checks QM users for every agent. NONE yields nothing.
	 */
	public enum Mode 
	{
		CR_UPD_DEL_USR (0),
		CR_UPD_DEL (1),
		CR_DEL_USR (2),
		CR_UPD_USR (3),
		CR_UPD (4),
		CREATEONLY_USR (5),
		CR_DEL (6),
		CREATEONLY (7),
		DEL_UPD_USR (8),
		DEL_UPD (9),
		DELETEONLY_USR (10),
		DELETEONLY (11),
		UPDATEONLY_USR (12),
		UPDATEONLY (13),
		NONE (14);
		
		
		/**
		 * numVal equals each constant's declaration position, 0 to 14. compare switches on the
		 * constants themselves, not on this number.
		 */
		private final int numVal;

	    Mode(int numVal) {
	        this.numVal = numVal;
	    }

	    public int getNumVal() {
	        return numVal;
	    }
	}
	
	
	/**
	 * Compare two configurations and return the set of actions required to make a reality "equals" the source one
	 * 
	 * @param qmcDbConn A connection to the QM database, used to check whether users exist for the agents
	 * @param reality: configuration capture from reality (freepbx/vicidial/etc)
	 * @param source: configuration captured by reading the database
	 * @param mode: The way the function should behave: which actions to return
	 * @param properties Configuration coming from QMsync
	 * @return SActionSet Action set: create, update, delete lists
	 */
	public static SActionSet compare(Connection qmcDbConn, SConfiguration reality, SConfiguration source, Mode mode, LProperties properties)
	{
		// Lists not selected by the mode are left as SActionSet initialises them.
		SActionSet retValue = new SActionSet();
		
		// NONE returns before any mutation, so neither configuration is normalized.
		if (mode == Mode.NONE ) 
			return retValue;
		
		// This check runs before normalization, so a null side leaves the other configuration
		// unmodified and yields an empty action set.
		if (reality == null || source == null)
			return retValue;
		
		
		
		//disable the tenant logic. Can't handle
		//two or more tenants per cluster (no way to fix 2+ configuration from the database)
		//We need to ensure that all agents and queues are in the same DB field of the same (blank) tenant, otherwise it crashes the app
		tenantNormalization(reality);
		// Both sides must be normalized before comparing. Otherwise tenants would be matched by id
		// and agents or queues could be reported as created or deleted only because they sit in
		// different tenants.
		tenantNormalization(source);
		
		
		// Both configurations are changed in place from here on: normalization merges the tenants,
		// and in the _USR modes each agent gets its user flag and defaults. qmcDbConn and
		// properties are read only in the _USR modes, so other modes never touch them.
		if (mode == Mode.CREATEONLY_USR || mode == Mode.CR_UPD_USR || 
				mode == Mode.CR_DEL_USR || mode == Mode.CR_UPD_DEL_USR ||
				mode == Mode.DELETEONLY_USR || mode == Mode.DEL_UPD_USR || mode == Mode.UPDATEONLY_USR )
		{
			// An empty default means new users get a random password instead.
			String defaultUserPassword = properties.getS("synchronizer.default_password", "");
			String defaultUserClass = "4";
			addUserInfo(qmcDbConn, reality, defaultUserClass, defaultUserPassword);
			addUserInfo(qmcDbConn, source, defaultUserClass, defaultUserPassword);
		}
		
		//First we compare the two clusters and fill in the creation list
		if (mode == Mode.CREATEONLY || mode == Mode.CR_UPD || mode == Mode.CR_DEL || mode == Mode.CR_UPD_DEL
				|| mode == Mode.CREATEONLY_USR || mode == Mode.CR_UPD_USR || mode == Mode.CR_DEL_USR || mode == Mode.CR_UPD_DEL_USR)
		{
			// Each list is computed independently from the same normalized inputs. No list's
			// content depends on another one being computed.
			retValue.setCreateInstructions(compareForCreate(reality, source));
		}
		
		//Second we prepare the deletion and fill others (order is important)
		if (mode == Mode.DELETEONLY || mode == Mode.CR_DEL || mode == Mode.DEL_UPD || mode == Mode.CR_UPD_DEL
				|| mode == Mode.DELETEONLY_USR || mode == Mode.CR_DEL_USR || mode == Mode.DEL_UPD_USR || mode == Mode.CR_UPD_DEL_USR)
		{
			// DELETE lists what reality has beyond the source.
			retValue.setDeleteInstructions(compareForDelete(reality, source));
		}
			
		//Finally we check the updates
		if (mode == Mode.UPDATEONLY || mode == Mode.CR_UPD || mode == Mode.DEL_UPD || mode == Mode.CR_UPD_DEL
				|| mode == Mode.UPDATEONLY_USR || mode == Mode.CR_UPD_USR || mode == Mode.DEL_UPD_USR || mode == Mode.CR_UPD_DEL_USR)
		{
			// Only elements present on both sides produce UPDATE actions.
			retValue.setUpdateInstructions(compareForUpdate(reality, source));
		}
		
		return retValue;
	}
	
	/**
	 * Check if each agent exists in the database and add a marker if not. This will help later during synchronization
	 * @param qmcDbConn Connection to the QueueMetrics database
	 * @param configuration configuration
	 * @param defaultUserClass user class given to new users that have none
	 * @param defaultPassword password given to new users that have none; a random one is used if this is empty
	 */
	private static void addUserInfo(Connection qmcDbConn, SConfiguration configuration, String defaultUserClass, String defaultPassword) {
		// After normalization this loop sees the single merged tenant. Only agents without a QM
		// user get defaults; existing users keep their class and password as read.
		for (int i = 0; i < configuration.getTenants().size(); i++) {
			List<SAgent> agents = configuration.getTenants().get(i).getAgents();
			for (int j = 0; j < agents.size(); j++) {
				SAgent agent = agents.get(j);

				//Check if the user exists in QM
				boolean userExists = isUserExisting(qmcDbConn, agent);
				//the not is because we have to check if it has to be created
				agent.setUserToBeCreated(!userExists);
				
				//If the user has to be created, then generate the credentials
				if(agent.isUserToBeCreated()){
					
					//If the user class is empty, substitute it with the default
					if(agent.getUser_class().equals("")){
						// The default class is applied only to agents that are about to get a new
						// user.
						agent.setUser_class(defaultUserClass);
					}
					
					//If the password is empty, substitute it with the default from properties
					if(agent.getUser_password().equals("")){
						if(!defaultPassword.equals("")){
							agent.setUser_password(defaultPassword);
						}
						else{
							// No password and no default is configured, so a 40-character random
							// one is generated.
							agent.setUser_password(U.getRandomString(40));
						}
					}
				}
			}
		} 
	}
	
	
	/**
	 * The agent id is quoted with SQL.qq before it is concatenated into the query. Any count above
	 * zero means the login exists.
	 */
	public static boolean isUserExisting(Connection qmcDbConn, SAgent agent){
		
		String query = "SELECT count(*) from arch_users where login="+SQL.qq(agent.getAgent_id())+" OR login="+SQL.qq(agent.getAgent_id())+";";
		int ret = 0;
		

		try {
			ret = SQL.selectInt (qmcDbConn, query);
			if(ret >0){
				return true;
			}
			return false;
		}catch (TechException e) {
			logger.error("SQL exception when checking if the user exists/n "+e.toString());
		}
		// A failed query counts as "user exists", so on a database error the agent is never
		// flagged for creation and no credentials are generated for it.
		return true;
		
	}
	
	
	private static List<SAction> compareForCreate(SConfiguration reality, SConfiguration source)
	{
		// Source's elements are walked and looked up in reality, so what the source has and
		// reality lacks is returned as CREATE.
		return configurationCompare(reality, source, SAction.Mode.CREATE);
	}
	
	private static List<SAction> compareForDelete(SConfiguration reality, SConfiguration source)
	{
		// The arguments are swapped here: reality's elements are walked and looked up in source,
		// so what exists in reality but not in source is returned as DELETE.
		return configurationCompare(source, reality, SAction.Mode.DELETE);
	}
	
	private static List<SAction> compareForUpdate(SConfiguration reality, SConfiguration source)
	{
		// Source's elements are walked and paired with their reality match; UPDATE actions carry
		// the source object, which is the wanted state.
		return configurationCompare(reality, source, SAction.Mode.UPDATE);
	}
	
	
	/**
	 * Function to check two configurations agains each other.
	 * Requires an auxiliary configuration, which is the configuration against which the first one is compared.
	 * Returns the actions to be applied for the elements of b:
	 * CREATE / DELETE: everything that is in b and not in a
	 * UPDATE: everything that is in a and is in b, requires UPDATE. This is done by checking if the objects are different, if they are, ask for an update
	 * 
	 * @param a configuration the elements of b are looked up in
	 * @param b configuration whose elements are checked
	 * @param mode which kind of actions to produce
	 * @return the list of actions
	 */
	private static List<SAction> configurationCompare(SConfiguration a, SConfiguration b, SAction.Mode mode) {
		List<SAction> retValue = new ArrayList<SAction>();
		SPbx matchedPbx;
		STenant matchedTenant;
		
		//--------------------------------
		// Reality check for pbx
		//--------------------------------
		for ( SPbx pbx : b.getPbx() ) 
		{
			// Matching uses equals(), which decides identity; isDifferentFrom() below decides
			// whether matched objects need an UPDATE. If the list holds duplicates, indexOf()
			// pairs each with the first equal element only.
			if ( a.getPbx().contains(pbx) == false ) 
			{
				// This is a pbx which is not there. We need CREATE or DELETE 
				if ( mode == SAction.Mode.DELETE ) 
				{
					retValue.add(deletePbx(pbx));
				} else if ( mode == SAction.Mode.CREATE ) 
				{
					retValue.add(createPbx(pbx));
				}
			} else {
				// This is a pbx which is in both. Do a deep check
				int i = a.getPbx().indexOf(pbx);
				// The matched reality PBX is passed on as the reference for the deeper compare.
				matchedPbx = a.getPbx().get(i);
				
				if ( mode == SAction.Mode.UPDATE ) {
					if ( pbx.isDifferentFrom(matchedPbx)) {
						// Also the PBX itself is different. Add an UPDATE
						retValue.add(updatePbx(pbx));
					}
				}
				
				// Check if there is something to be added because of differences at this level
				retValue.addAll(pbxCompare(matchedPbx, pbx, mode));
			}
		}
		//--------------------------------
		// Reality check for tenant
		//--------------------------------
		for ( STenant tenant : b.getTenants() ) 
		{
			if ( a.getTenants().contains(tenant) == false ) 
			{
				// This is a tenant which is not there. We need CREATE or DELETE 
				if ( mode == SAction.Mode.DELETE ) 
				{
					retValue.add(deleteTenant(tenant));
				} else if ( mode == SAction.Mode.CREATE ) 
				{
					retValue.add(createTenant(tenant));
				}
			} else {
				// This is a tenant which is in both. Do a deep check
				int i = a.getTenants().indexOf(tenant);
				// Tenants are only walked into, never updated. After normalization each side holds
				// a single tenant with id "".
				matchedTenant = a.getTenants().get(i);
				
				// We never have to UPDATE A TENANT
				
				// Check the hierarchy inside the Tenant
				retValue.addAll(tenantCompare(matchedTenant, tenant, mode));
			}
		}
		
		return retValue;
	}



	private static List<SAction> pbxCompare(SPbx reality, SPbx source, SAction.Mode mode) {
		List<SAction> retValue = new ArrayList<SAction>();
		
		
		
		
		return retValue;
		
	}



	/**
	 * Agents and queues of one tenant are matched separately. Every action is built from the
	 * source-side object, which in DELETE mode is the reality configuration.
	 */
	private static List<SAction> tenantCompare(STenant reality,	STenant source, SAction.Mode mode) {
		List<SAction> retValue = new ArrayList<SAction>();
		SAgent matchedAgent;
		SQueue matchedQueue;
		
		
		// In CREATE and UPDATE mode, source is the wanted configuration and reality the current
		// one. In DELETE mode the roles are swapped by compareForDelete.
		for (SAgent agent : source.getAgents() ) 
		{
			if ( reality.getAgents().contains(agent) == false ) 
			{
				// This is a agent which is not there. We need CREATE or DELETE 
				if ( mode == SAction.Mode.DELETE ) 
				{
					retValue.add(deleteAgent(agent));
				} else if ( mode == SAction.Mode.CREATE ) 
				{
					retValue.add(createAgent(agent));
				}
			} else {
				// This is a agent which is in both. Do a deep check
				int i = reality.getAgents().indexOf(agent);
				matchedAgent = reality.getAgents().get(i);
				
				if ( mode == SAction.Mode.UPDATE ) {
					if ( agent.isDifferentFrom(matchedAgent)) {
						// Also the agent itself is different. Add an UPDATE
						retValue.add(updateAgent(agent));
					}
				}
				
				// Check if there is something to be added because of differences at this level
				retValue.addAll(agentCompare(matchedAgent, agent, mode));
			}
		}
		
		// Queues found on both sides are walked into, so agent-on-queue changes show up even when
		// the queue itself is unchanged.
		for ( SQueue queue : source.getQueues() ) 
		{
			if ( reality.getQueues().contains(queue) == false ) 
			{
				// This is a queue which is not there. We need CREATE or DELETE 
				if ( mode == SAction.Mode.DELETE ) 
				{
					retValue.add(deleteQueue(queue));
				} else if ( mode == SAction.Mode.CREATE ) 
				{
					retValue.add(createQueue(queue));
				}
			} else {
				// This is a queue which is in both. Do a deep check
				int i = reality.getQueues().indexOf(queue);
				matchedQueue = reality.getQueues().get(i);
				
				if ( mode == SAction.Mode.UPDATE ) {
					if ( queue.isDifferentFrom(matchedQueue)) {
						// Also the queue itself is different. Add an UPDATE
						retValue.add(updateQueue(queue));
					}
				}
				
				// Check if there is something to be added because of differences at this level
				retValue.addAll(queueCompare(matchedQueue, queue, mode));
			}
		}
		
		
		
		return retValue;
	}



	private static List<SAction> agentCompare(SAgent reality, SAgent source, SAction.Mode mode) {
		List<SAction> retValue = new ArrayList<SAction>();
		
		
		
		return retValue;
	}



	private static List<SAction> queueCompare(SQueue reality, SQueue source, SAction.Mode mode) {
		List<SAction> retValue = new ArrayList<SAction>();
		SAgentOnQueue matchedKnownAgent;
		
		
		// Known agents are matched by equals(). Attributes such as penalty are compared only
		// through isDifferentFrom.
		for (SAgentOnQueue known_agent : source.getKnown_agents() ) 
		{
			if ( reality.getKnown_agents().contains(known_agent) == false ) 
			{
				// This is a agent which is not there. We need CREATE or DELETE 
				if ( mode == SAction.Mode.DELETE ) 
				{
					retValue.add(deleteAgentOnQueue(known_agent));
				} else if ( mode == SAction.Mode.CREATE ) 
				{
					retValue.add(createAgentOnQueue(known_agent));
				}
			} else {
				// This is a agent which is in both. Do a deep check
				int i = reality.getKnown_agents().indexOf(known_agent);
				matchedKnownAgent = reality.getKnown_agents().get(i);
				
				if ( mode == SAction.Mode.UPDATE ) {
					if ( known_agent.isDifferentFrom(matchedKnownAgent)) {
						// Also the agent on queue itself is different. Add an UPDATE
						retValue.add(updateAgentOnQueue(known_agent));
					}
				}
				
				// Check if there is something to be added because of differences at this level
				retValue.addAll(agentOnQueueCompare(matchedKnownAgent, known_agent, mode));
			}
		}
		
		
		return retValue;
	}



	private static List<SAction> agentOnQueueCompare(SAgentOnQueue reality, SAgentOnQueue source, SAction.Mode mode) {
		List<SAction> retValue = new ArrayList<SAction>();
		
		
		
		return retValue;
	}



	/**
	 * A PBX action gets an empty child list; tenants are compared at configuration level, not
	 * under the PBX.
	 */
	private static SPbxAction createPbx(SPbx pbx) {
		SPbxAction action = new SPbxAction(pbx, SAction.Mode.CREATE);
		action.setUniqueId(getActionUniqueId());
		action.setChildren( new ArrayList<SAction>() );
		
		return action;
	}

	private static SPbxAction deletePbx(SPbx pbx) {
		SPbxAction action = new SPbxAction(pbx, SAction.Mode.DELETE);
		action.setUniqueId(getActionUniqueId());
		action.setChildren( new ArrayList<SAction>() );
		
		return action;
	}
	
	/**
	 * Update actions get no children. Differences below this level come back as separate actions
	 * from the nested compare.
	 */
	private static SPbxAction updatePbx(SPbx pbx) {
		SPbxAction action = new SPbxAction(pbx, SAction.Mode.UPDATE);
		action.setUniqueId(getActionUniqueId());
		
		return action;
	}
	
	

	/**
	 * A created tenant carries its whole subtree: agents first, then queues, each queue with its
	 * own agent-on-queue children. Nested compares never run for a missing tenant, so this is the
	 * only place those children are produced.
	 */
	private static STenantAction createTenant(STenant tenant) {
		STenantAction action = new STenantAction(tenant, SAction.Mode.CREATE);
		action.setUniqueId(getActionUniqueId());
		
		List<SAction> children = new ArrayList<SAction>();
		for ( SAgent agent : tenant.getAgents() ) 
		{
			children.add(createAgent(agent));
		}
		for ( SQueue queue  : tenant.getQueues() ) 
		{
			children.add(createQueue(queue));
		}
		action.setChildren( children );
		return action;
	}
	
	/**
	 * Same shape as creation: every agent and every queue of the removed tenant becomes a DELETE
	 * child.
	 */
	private static STenantAction deleteTenant(STenant tenant) {
		STenantAction action = new STenantAction(tenant, SAction.Mode.DELETE);
		action.setUniqueId(getActionUniqueId());
		List<SAction> children = new ArrayList<SAction>();
		for ( SAgent agent : tenant.getAgents() ) 
		{
			children.add(deleteAgent(agent));
		}
		for ( SQueue queue  : tenant.getQueues() ) 
		{
			children.add(deleteQueue(queue));
		}
		action.setChildren( children );
		return action;
	}
	
	
	
	private static SAgentAction createAgent(SAgent agent) {
		SAgentAction action = new SAgentAction(agent, SAction.Mode.CREATE);
		action.setUniqueId(getActionUniqueId());
		return action;
	}

	private static SAgentAction deleteAgent(SAgent agent) {
		SAgentAction action = new SAgentAction(agent, SAction.Mode.DELETE);
		action.setUniqueId(getActionUniqueId());
		return action;
	}
	
	private static SAgentAction updateAgent(SAgent agent) {
		SAgentAction action = new SAgentAction(agent, SAction.Mode.UPDATE);
		action.setUniqueId(getActionUniqueId());
		return action;
	}
	
	
	
	/**
	 * A new queue carries CREATE children for all its known agents, because queueCompare runs only
	 * for queues present on both sides.
	 */
	private static SQueueAction createQueue(SQueue queue) {
		SQueueAction action = new SQueueAction(queue, SAction.Mode.CREATE);
		action.setUniqueId(getActionUniqueId());
		
		List<SAction> children = new ArrayList<SAction>();
		for ( SAgentOnQueue knownAgent : queue.getKnown_agents() ) 
		{
			children.add(createAgentOnQueue(knownAgent));
		}
		
		action.setChildren( children );
		return action;
	}
	
	/**
	 * A removed queue carries DELETE children for all its known agents.
	 */
	private static SQueueAction deleteQueue(SQueue queue) {
		SQueueAction action = new SQueueAction(queue, SAction.Mode.DELETE);
		action.setUniqueId(getActionUniqueId());
		
		List<SAction> children = new ArrayList<SAction>();
		for ( SAgentOnQueue knownAgent : queue.getKnown_agents() ) 
		{
			children.add(deleteAgentOnQueue(knownAgent));
		}
		
		action.setChildren( children );
		return action;
	}
	
	/**
	 * No children are set. Agent-on-queue changes for this queue are added as separate actions by
	 * queueCompare.
	 */
	private static SQueueAction updateQueue(SQueue queue) {
		SQueueAction action = new SQueueAction(queue, SAction.Mode.UPDATE);
		action.setUniqueId(getActionUniqueId());
		return action;
	}
	
	
	private static SAgentOnQueueAction createAgentOnQueue(SAgentOnQueue agentOnQueue) {
		SAgentOnQueueAction action = new SAgentOnQueueAction(agentOnQueue, SAction.Mode.CREATE);
		action.setUniqueId(getActionUniqueId());
		return action;
	}

	private static SAgentOnQueueAction deleteAgentOnQueue(SAgentOnQueue agentOnQueue) {
		SAgentOnQueueAction action = new SAgentOnQueueAction(agentOnQueue, SAction.Mode.DELETE);
		action.setUniqueId(getActionUniqueId());
		return action;
	}
	
	private static SAgentOnQueueAction updateAgentOnQueue(SAgentOnQueue agentOnQueue) {
		SAgentOnQueueAction action = new SAgentOnQueueAction(agentOnQueue, SAction.Mode.UPDATE);
		action.setUniqueId(getActionUniqueId());
		return action;
	}
	
	/**
	 * The counter is static and never reset, so ids keep rising across calls to compare; the first
	 * id ever handed out is 1. Ids are unique only within this counter.
	 */
	private static int getActionUniqueId() 
	{
		actionCount++;
		return actionCount; 
	}
	
	
	
	/**
	 * Parses two sample configurations. A parse error leaves the empty configurations created
	 * above in place.
	 */
	public static void test ()
	{
		ObjectMapper objectMapper = new ObjectMapper();
		String tenValues = "{"
				+ "\"version\" : \"1.0.0\", "
				+ "\"requestor\" : \"FreePbx\", "
				+ "\"requestor_version\" : \"13.xx.yy\", "
				+ "\"pbx\" : [  "
				+ "    { "
				+ "        \"pbx_id\" : \"123456789\",  "
				+ "        \"ami_host\" : \"127.0.0.1\",  "
				+ "        \"ami_port\" : \"5038\",  "
				+ "        \"ami_user\" : \"user\",  "
				+ "        \"ami_pass\" : \"pass\",  "
				+ "        \"tenants\" : [  "
				+ "            { "
				+ "                \"tenant_id\" : \"main\",  "
				+ "                \"agents\" : [  "
				+ "                    { "
				+ "                        \"agent_id\" : \"Agent/101\",  "
				+ "                        \"agent_name\" : \"Mike Boom\",  "
				+ "                        \"agent_aliases\" : [],  "
				+ "                        \"agent_extension\" : \"\",  "
				+ "                        \"agent_password\" : \"999\""
				+ "                    },  "
				+ "                    {  "
				+ "                        \"agent_id\" : \"Agent/102\",  "
				+ "                        \"agent_name\" : \"John Dobbermann\",  "
				+ "                        \"agent_aliases\" : [  "
				+ "                                \"xyx\" , "
				+ "                                \"nuovo\" "
				+ "                        ],  "
				+ "                        \"agent_extension\" : \"103\",  "
				+ "                        \"agent_password\" : \"999\""
				+ "                    } "
				+ "               ], "
				+ "                \"queues\" : [  "
				+ "                    { "
				+ "                        \"queue_id\" : \"300\",  "
				+ "                        \"queue_name\" : \"Sales (300)\",  "
				+ "                        \"queue_wrapup\" : 0,  "
				+ "                        \"queue_inbound\" : true,  "
				+ "                        \"known_agents\" : [  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/101\",  "
				+ "                                \"agent_penalty\" : 1,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            },  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/102\",  "
				+ "                                \"agent_penalty\" : 0,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            } "
				+ "                        ] "
				+ "                   },  "
				+ "                    {  "
				+ "                        \"queue_id\" : \"3000\",  "
				+ "                        \"queue_name\" : \"Sales (3000)\",  "
				+ "                        \"queue_wrapup\" : 0,  "
				+ "                        \"queue_inbound\" : true,  "
				+ "                        \"known_agents\" : [  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/101\",  "
				+ "                                \"agent_penalty\" : 1,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            },  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/102\",  "
				+ "                                \"agent_penalty\" : 0,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            } "
				+ "                        ] "
				+ "                   } "
				+ "                ] "
				+ "            },  "
				+ "            {  "
				+ "                \"tenant_id\" : \"main2\",  "
				+ "                \"agents\" : [  "
				+ "                    { "
				+ "                        \"agent_id\" : \"Agent/101b\",  "
				+ "                        \"agent_name\" : \"Mike Boo\",  "
				+ "                        \"agent_aliases\" : [\"CIAO\"],  "
				+ "                        \"agent_extension\" : \"\",  "
				+ "                        \"agent_password\" : \"888\" "
				+ "                    },  "
				+ "                    { "
				+ "                        \"agent_id\" : \"Agent/102b\",  "
				+ "                        \"agent_name\" : \"John Doe\",  "
				+ "                        \"agent_aliases\" : [  "
				+ "                                \"xyx\" "
				+ "                        ],  "
				+ "                        \"agent_extension\" : \"103\",  "
				+ "                        \"agent_password\" : \"999\""
				+ "                    } "
				+ "               ], "
				+ "                \"queues\" : [  "
				+ "                ] "
				+ "            }  "
				+ "        ] "
				+ "    } "
				+ "]"
				+ "}";
		
		
		String queryValues = "{"
				+ "\"version\" : \"1.0.0\", "
				+ "\"requestor\" : \"FreePbx\", "
				+ "\"requestor_version\" : \"13.xx.yy\", "
				+ "\"pbx\" : [  "
				+ "    { "
				+ "        \"pbx_id\" : \"123456789\",  "
				+ "        \"ami_host\" : \"127.0.0.1\",  "
				+ "        \"ami_port\" : \"5038\",  "
				+ "        \"ami_user\" : \"user\",  "
				+ "        \"ami_pass\" : \"pass\",  "
				+ "        \"tenants\" : [  "
				+ "            {  "
				+ "                \"tenant_id\" : \"main\",  "
				+ "                \"agents\" : [  "
				+ "                    { "
				+ "                        \"agent_id\" : \"Agent/102\",  "
				+ "                        \"agent_name\" : \"John Doe\",  "
				+ "                        \"agent_aliases\" : [  "
				+ "                                \"xyx\" , "
				+ "                                \"nuovo\" "
				+ "                        ],  "
				+ "                        \"agent_extension\" : \"103\",  "
				+ "                        \"agent_password\" : \"999\""
				+ "                    } "
				+ "               ], "
				+ "                \"queues\" : [  "
				+ "                    {  "
				+ "                        \"queue_id\" : \"3000\",  "
				+ "                        \"queue_name\" : \"Sales (3000)\",  "
				+ "                        \"queue_wrapup\" : 0,  "
				+ "                        \"queue_inbound\" : true,  "
				+ "                        \"known_agents\" : [  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/101\",  "
				+ "                                \"agent_penalty\" : 1,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            },  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/102\",  "
				+ "                                \"agent_penalty\" : 0,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            } "
				+ "                        ] "
				+ "                   } "
				+ "                ] "
				+ "            }, "
				+ "            { "
				+ "                \"tenant_id\" : \"main2\",  "
				+ "                \"agents\" : [  "
				+ "                    { "
				+ "                        \"agent_id\" : \"Agent/101b\",  "
				+ "                        \"agent_name\" : \"Mike Boo\",  "
				+ "                        \"agent_aliases\" : [\"CIAO\"],  "
				+ "                        \"agent_extension\" : \"\",  "
				+ "                        \"agent_password\" : \"888\" "
				+ "                    },  "
				+ "                    { "
				+ "                        \"agent_id\" : \"Agent/102b\",  "
				+ "                        \"agent_name\" : \"John Doe\",  "
				+ "                        \"agent_aliases\" : [  "
				+ "                                \"xyx\" "
				+ "                        ],  "
				+ "                        \"agent_extension\" : \"103\",  "
				+ "                        \"agent_password\" : \"999\""
				+ "                    } "
				+ "               ],"
				+ "                \"queues\" : [  "
				+ "                    { "
				+ "                        \"queue_id\" : \"300b\",  "
				+ "                        \"queue_name\" : \"Sales (300)\",  "
				+ "                        \"queue_wrapup\" : 0,  "
				+ "                        \"queue_inbound\" : true,  "
				+ "                        \"known_agents\" : [  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/101\",  "
				+ "                                \"agent_penalty\" : 0,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            },  "
				+ "                            { "
				+ "                                \"agent_id\" : \"Agent/102\",  "
				+ "                                \"agent_penalty\" : 0,  "
				+ "                                \"agent_dynamic\" : false "
				+ "                            } "
				+ "                        ] "
				+ "                   } "
				+ "               ] "
				+ "           } "
				+ "       ] "
				+ "    } "
				+ "]"
				+ "}";
		
		SConfiguration tenant = new SConfiguration();
		SConfiguration query = new SConfiguration();
		
		try {
			tenant = objectMapper.readValue(tenValues, SConfiguration.class);
			query = objectMapper.readValue(queryValues, SConfiguration.class);
		} catch (JsonMappingException e) {
			// parse errors of the sample data are ignored
		} catch (IOException e) {
			// parse errors of the sample data are ignored
		}
	}
	
	/**
	 * disable the tenant logic.
	 * This will merge all the agents and queues in the same tenant despite their belonging
	 * Needed since we can't handle two or more tenants per cluster (no way to fix 2+ configuration from the database)
	 * We need to ensure that all agents and queues are in the same DB field of the same (blank) tenant, 
	 * otherwise it crashes the app
	 * @param c configuration whose tenants are merged
	 */
	private static void tenantNormalization(SConfiguration c){
		// The merged tenant has id "". Even a configuration with no tenants ends up with exactly
		// one empty tenant, so later loops always see a single tenant.
		STenant t = new STenant();
		List<STenant> ten = new ArrayList<STenant>();
		t.setTenant_id("");
		for (STenant curTen : c.getTenants()){
			curTen.normalizeAgentsAndQueues();
			for(SAgent agent : curTen.getAgents() ){
				t.addAgent(agent);
			}
			for(SQueue queue : curTen.getQueues() ){
				t.addQueue(queue);
			}
		}
		// Exactly one tenant is installed, whatever the input held.
		ten.add(t);
		// The original tenant objects are dropped; only the agents and queues they held survive,
		// inside the merged tenant.
		c.setTenants(ten );
		
	}

}
