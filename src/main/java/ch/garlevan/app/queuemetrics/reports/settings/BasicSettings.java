/*
 * Collects the settings one report run needs (queues, time window, agent restrictions, day limit)
 * in a mutable object filled in by chained calls that each return the same instance. A run usually
 * starts with fromQueueIdOrDefinition, which expands the requested queue names against
 * code_possibili and may load the queue's main, wrap and spill member lists. The with... calls
 * then add agent filters, dates and the per-user day limit. Later, computeAgents or agentsAsFilter
 * combine the agent sets, so those calls must run before them, and withKnownMembersOnly only sees
 * members already loaded.
 */
package ch.garlevan.app.queuemetrics.reports.settings;

import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.AgentFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicSettings {
    private final static Logger logger = LoggerFactory.getLogger(BasicSettings.class);

    public String  qlogUrl = null;    //  baseline for building links to qlog.
	public String  queue_name = "";
    public Set<String> queues = null;

	// Various agent filters
	public Set<String> agents_filter = null;
	public Set<String> agents_supervision = null;
	public Set<String> agents_location = null;
	public Set<String> agents_group = null;
	public Set<String> agents_known_only = null;

    /**
     * Epoch seconds; -1 means the date was never set through withDateFrom or withDateTo.
     */
    public int         fromTimestamp     = -1;
	public int         toTimestamp       = -1;
	public int         nowTimestamp      = -1;

	public int         tzOffset          = 0;

	/**
	 * Filled only by withMaxAllowedDays, which applies any per-user exceptions before storing it.
	 */
	public int 				max_allowed_days        = 0;
    public String 			max_allowed_days_error  = "";

	public LTable      ltAliases         = new LTable();

	/**
	 * Member lists of the loaded queue, lowercased; they stay empty unless setMainWrapSpill has
	 * run.
	 */
	public Set<String> agents_main		 = Collections.emptySet();
	public Set<String> agents_wrap 	     = Collections.emptySet();
	public Set<String> agents_spil     	 = Collections.emptySet();

	public LTable      ltDatiAgenti      = new LTable();

	public int		   currentUserId     = -1;

	public int rewrite_announcement_duration = 0;
	public int rewrite_short_attempts = -1;

	/**
	 * Static factory returning an empty settings object for the chained with... calls.
	 */
	public static BasicSettings build() {
	    return new BasicSettings();
    }

	public BasicSettings setQlogUrl(String qlogUrl) throws UserException {  // rejects a blank parameter
        if(Str.s(qlogUrl).isEmpty()) {
            throw new UserException("Qlog URI appears to be empty");
        }

        this.qlogUrl = qlogUrl;
	    return this;
    }
    

    /**
     * A blank queue_names selects loading by queue_id; otherwise the names are expanded and dateLt
     * serves as the alias table that fromQueue searches.
     */
    public static BasicSettings fromQueueIdOrDefinition(	LUser u,
                                 							Connection conn,
															int    queue_id,
															String queue_names,
															LTable  dateLt
														   ) throws TechException, UserException{
        BasicSettings basicSettings = build();

        if(queue_names.trim().length() == 0) {
            return basicSettings.fromQueueId( u, conn, queue_id);
        } else {
            return basicSettings.fromQueue( u, conn, queue_names, dateLt);
        }
    }
	
	
	
	/**
	* Load a queue from its Id
	*/ 
	public BasicSettings fromQueueId(	LUser 	  u,
        							    Connection conn,
						    			int		  queue_id
								       ) throws TechException, UserException{

        // The queue composition read from the row becomes the name list to expand, and an empty
        // alias table makes the alias lookup in fromQueue find nothing.
        return fromQueue(u, conn, setMainWrapSpill(conn, queue_id), new LTable());
    }
	
	
	
    /**
     * Reads the first row for queue_id and stores column 1 as agents_main, columns 2 and 3 as
     * agents_wrap and agents_spil, and column 6 as queue_name; returns column 0, the
     * pipe-separated queue composition.
     */
    private String setMainWrapSpill(Connection conn, int queue_id) throws TechException, UserException {
        LTable ltropt = SqlCache.selectLt_30s( conn ,
                " SELECT composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2," +
                      "            wrapuptime, announcement_duration, nome_coda" +
                "       FROM code_possibili " +
                "     WHERE id_coda = " + SQL.qq(queue_id));

        String queue_names = ltropt.getS(0,0);

        agents_main = splitToSetLowercased(ltropt.getS(0, 1));
        agents_wrap = splitToSetLowercased(ltropt.getS(0, 2));
        agents_spil = splitToSetLowercased(ltropt.getS(0, 3));
        queue_name = ltropt.getS(0,6);

        return queue_names;
    }
    
    
    
	/**
	* Load a queue from its definitions
	*/ 
	public BasicSettings fromQueue(	LUser 	    u,
									Connection conn,
									String 	   queue_names,
                                    LTable      alias) throws TechException, UserException{

		// Reformat the queue name
		queue_names = espansioneWildcardNomiCodaAsString( conn, queue_names, u);
        // Wildcards are already expanded at this point, so the set holds concrete queue names
        // only.
        queues = splitToSet(queue_names);


        if(queues.isEmpty()) {
            throw new UserException("The requested query contains no Asterisk queues.");
        }

		// Look up the queue to see if there are different agents
		int ri = alias.find( 5, queue_names);
		if (ri > -1){
            setMainWrapSpill( conn,  alias.getI(ri, 2));
		}

		this.currentUserId = U.cint( u.getUserId());

        return this;
    }

    /**
     * Splits a pipe-separated string into a HashSet, so duplicates collapse and order is lost; for
     * example "q1|q2|q1" gives {q1, q2}.
     */
    public static Set<String> splitToSet(String queue_names) {
        ArrayList<String> listQueues = U.split( queue_names, "|");
        Set<String> sq = new HashSet<>();
        for(String q: listQueues) {
            sq.add(q);
        }
        return sq;
    }


    public static Set<String> splitToSetLowercased(String pipeSeparated) {
        // Locale.ENGLISH keeps lowercasing independent of the JVM default locale, for example the
        // Turkish dotless i.
        return splitToSet(Str.s(pipeSeparated).toLowerCase(Locale.ENGLISH));
    }
    
    
    /**
     * Each non-blank call adds one agent, so repeated calls build up the set; a blank value leaves
     * the filter unset.
     */
    public BasicSettings withAgentFilter(String agentFilter) {
        if(!Str.s(agentFilter).isEmpty()) {
            if(agents_filter == null) {
                agents_filter = new HashSet<>();
            }
            agents_filter.add(agentFilter);
        }

        return this;
    }

    /**
     * A non-positive id leaves the filter unset; a supervisor with no agents raises a user error
     * instead of producing an empty filter.
     */
    public BasicSettings withSupervision(Connection conn, int agents_supervision_id) throws TechException, UserException {
        if(agents_supervision_id > 0) {
            if (agents_supervision == null) {
                agents_supervision = new HashSet<>();
            }
            List<String> supervised_agents = caricaAgentiPerSupervision(conn, agents_supervision_id );

            if(supervised_agents.isEmpty()) {
                throw new UserException("err_super_noagents", true );
            }

            for(String agent: supervised_agents){
                agents_supervision.add(agent);
            }
        }
        return this;
    }

    public BasicSettings withLocation(Connection conn, int agents_location_id) throws TechException, UserException {
        if(agents_location_id > 0) {
            if (agents_location == null) {
                agents_location = new HashSet<>();
            }
            ArrayList<String> located_agents = new AgentFilter().getAgentsByLocationSql( conn, agents_location_id );

            if(located_agents.isEmpty()) {
                throw new UserException("err_super_noagents", true );
            }

            for(String agent: located_agents) {
                agents_location.add(agent);
            }
        }

        return this;
    }

    /**
     * Unlike supervision and location, an empty group is not rejected: the set stays non-null and
     * empty, so computeAgents intersects to nothing and computeAgentsWithException throws later.
     */
    public BasicSettings withAgentGroup(LTable agent_groups, int agent_group_id) throws TechException, UserException {
        if(agent_group_id > 0) {
            if(agents_group == null) {
                agents_group = new HashSet<>() ;
            }

            for(String agent: FA.getAgentsByAgentGroupId( agent_groups, agent_group_id)) {
                agents_group.add(agent);
            }
        }
        return this;
    }


    /**
     * Unions the loaded main, wrap and spill members, so a queue must be loaded first; if none
     * were loaded the known-only filter stays null, meaning no restriction. Passing false leaves
     * any earlier value in place.
     */
    public BasicSettings withKnownMembersOnly(boolean knownMembersOnly) {
        if(knownMembersOnly) {
            Set<String> known_only = new HashSet<>();
            known_only.addAll(agents_main);
            known_only.addAll(agents_wrap);
            known_only.addAll(agents_spil);

            if(known_only.isEmpty()) {
                agents_known_only = null;
            } else {
                agents_known_only = known_only;
            }
        }
        
        return this;
    }


    /**
     * Sets the maximum number of days a report may span.
     *
     * @param duration the default duration
     * @param duration_limits comma-separated "key:days" exceptions that apply to users holding the key
     */
    public BasicSettings withMaxAllowedDays(LUser u, int duration, String duration_limits, String error_msg) {
        int result_duration = duration;
        if(duration > 0) {
            List<TupS> ex = computeDurationExceptions( duration_limits);

            for(TupS keyDate: ex) {
                if(u.hasKey( keyDate.first)) {
                    int alternativeDuration = U.cint( keyDate.last );
                    if(alternativeDuration == 0) {
                        result_duration = 0;
                    }
                    else if(result_duration > 0 && alternativeDuration > result_duration) {
                        result_duration = alternativeDuration;
                    }
                }
            }
        }

        this.max_allowed_days = result_duration;
        this.max_allowed_days_error = error_msg;

        return this;
    }

    
    /**
     * When error_to is not empty, both messages are joined as "from - to" into the single stored
     * error message.
     */
    public BasicSettings withMaxAllowedDays(LUser u, int duration, String duration_limits, String error_from, String error_to) {
        if(error_to.isEmpty()) {
            return withMaxAllowedDays(u, duration, duration_limits, error_from);
        } else {
            return withMaxAllowedDays(u, duration, duration_limits, Str.str(error_from, " - ", error_to));
        }
    }


    /**
     * Splits "key:days" entries on commas and then on the colon; entries with nothing after the
     * colon are logged and dropped instead of failing the whole list.
     */
    private List<TupS> computeDurationExceptions(String duration_limits ) {
        return Str.split(duration_limits, ",")
			.stream()
            .map( g -> Str.splitInTwo( g, ":"))
            .filter( g -> {
                if(g.last.isEmpty()) {
                    logger.error("Could not split duration exception '{}' - skipping", g );
                    return false;
                } else {
                    return true;
                }
            })
            .collect( Collectors.toList());
    }


    public BasicSettings withDateFrom(Date dateFrom) {
        fromTimestamp = getUnixTimeStamp(dateFrom);
        return this;
    }

    /**
     * Also records the current time, so getFinalTimestampOrNow can cap an end date that lies in
     * the future.
     */
    public BasicSettings withDateTo(Date dateTo) {
        toTimestamp = getUnixTimeStamp(dateTo);
        nowTimestamp = getUnixTimeStamp(new Date());
        return this;
    }



    /**
     * True as soon as any filter set is non-null, even an empty one.
     */
    public boolean someAgentFilterSet() {
        return
                agents_filter != null ||
                agents_group != null ||
                agents_supervision != null ||
                agents_location != null ||
                agents_known_only != null;
    }

    /**
     * Intersects every filter set that is non-null, skipping unset ones; for example, filter {a,b}
     * and group {b,c} give {b}. Returns null when no filter was set, and an empty set when the
     * filters share no agent.
     */
    public Set<String> computeAgents() {
        if( someAgentFilterSet()) {
            return inBoth(
                    inBoth(
                            inBoth(nullIfEmpty(agents_filter), nullIfEmpty(agents_group)),
                            inBoth(nullIfEmpty(agents_supervision), nullIfEmpty(agents_location))),
                    nullIfEmpty(agents_known_only)
            );
        } else {
            return null;
        }
    }

    /**
     * Builds an AND of per-filter OR groups over the explicit, group, location and supervision
     * sets, so an agent must appear in each of those that is set.
     */
    public TokenizedFilter agentsAsFilter() {
        TokenizedFilter tf = TokenizedFilter.And();
        if(agents_filter != null) tf.add( agentGroup(agents_filter));
        if(agents_group != null) tf.add( agentGroup(agents_group));
        if(agents_location != null) tf.add(agentGroup(agents_location));
        if(agents_supervision != null) tf.add(agentGroup(agents_supervision));
        return tf;
    }

    /**
     * The leading "or" token makes the group match any one of the listed agents.
     */
    protected TokenizedFilter agentGroup(Collection<String> agents) {
        TokenizedFilter orList = new TokenizedFilter();
        orList.add("or");
        for(String agent: agents) {
            orList.add( TokenizedFilter.build("CODA_F_agenteFiltro", agent));
        }
        return orList;
    }




    /** Exception means there are filters, but nothing left  **/
    public Set<String> computeAgentsWithException() throws UserException {

        // The two results differ: null means no filter applies and is returned as an empty set,
        // while an empty intersection means filters exclude every agent and raises a user error.
        Set<String> needles = computeAgents();
        if(needles == null) {
            return Collections.emptySet();
        } else if(needles.isEmpty()) {
            logger.error(
                    "No possible agents found:\n" +
                    "agents_filter:    {}\n" +
                    "agents_group:     {}\n" +
                    "agents_superv:    {}\n" +
                    "agents_location:  {}\n" +
                    "agents_know_only: {}" , agents_filter, agents_group, agents_supervision,agents_location,agents_known_only
            );
            throw new UserException( "Error: Multiple selection criteria lead to no agent being selectable.");
        } else {
            return needles;
        }
    }

    private static Set<String> nullIfEmpty(Set<String> set){
        if(set == null) return null;
        else return set;
    }

    /**
     * A null side means no restriction, so the other side is returned as is; otherwise a copy is
     * intersected, leaving both inputs unchanged.
     */
    private static Set<String> inBoth(Set<String> a, Set<String> b) {
        if(a == null ) return b;
        else if(b == null) return a;
        else {
            Set<String> copy = new HashSet<>(a);
            copy.retainAll(b);
            return copy;
        }
    }
    
    /**
     * Same as the four-argument form without a cache, so every name is expanded with a fresh
     * lookup.
     */
    public static String espansioneWildcardNomiCodaAsString(Connection conn,
														String queue_names, 
														LUser u    
													  )  throws TechException {
														  
		return espansioneWildcardNomiCodaAsString( conn, queue_names, u, null);								  
	}

	public static String espansioneWildcardNomiCodaAsString(Connection conn,
														String queue_names, 
														LUser u,
														Map<String, List<String>> alias_cache
													  	 )  throws TechException {		
		
		return Str.join(
			espansioneWildcardNomiCodaAsList( conn, queue_names, u, alias_cache), "|"
		);
	}
	
	/**
	 * A name without wildcards is returned alone, with no database lookup and no visibility check.
	 * A leading caret uses the name itself as a case-insensitive regex over all queues. Otherwise
	 * glob syntax applies: "sales*" becomes the LIKE prefilter '%sales%%' and the regex ^sales.*$.
	 */
	public static List<String> espansioneWildcardNomeCoda( Connection conn, String queue_name, LUser u) throws TechException {
		List<String> result = new ArrayList<>();

		if(isWildcarded(queue_name)) {

			Pattern reg;
			String sql;

			if(queue_name.startsWith("^")){
				reg = Pattern.compile(queue_name, Pattern.CASE_INSENSITIVE);

				sql = Str.str(
						"SELECT composizione_coda, visibility_key ",
						"  FROM code_possibili ",
						" ORDER BY composizione_coda ASC"
				);
			}

			else {
				// The LIKE pattern is wrapped in % on both sides, so it only narrows the rows; the
				// anchored regex below decides the exact match.
				String sql_like = U.subst(U.subst(queue_name, "*", "%"), "?", "_");
				sql_like = "%" + sql_like + "%";

				// Dots are escaped before the glob characters are replaced, so the ".*" inserted
				// for "*" keeps its regex meaning.
				String regexpString = U.subst(U.subst(U.subst(queue_name, ".", "\\.") , "*", ".*"), "?", ".");
				reg = Pattern.compile("^" + regexpString + "$", Pattern.CASE_INSENSITIVE);

 				sql = Str.str(
					"SELECT composizione_coda, visibility_key ",
					"  FROM code_possibili ",
					" WHERE composizione_coda LIKE ", SQL.qq(sql_like),
					" ORDER BY composizione_coda ASC"
				);
			}

			LTable queuePoss = SqlCache.selectLt_30s( conn, sql );
			LTable queueOutput = new LTable();
			for(int qi=0; qi<queuePoss.numRows(); qi++) {
				String queue = queuePoss.getS(qi, 0);
				String visibility_key = queuePoss.getS(qi, 1);

				// Only queues whose visibility key the user holds can take part in the expansion.
				if(u.hasKey( visibility_key)) {
					queueOutput.putS(queueOutput.numRows(), 0, queue );
				}
			}


			// Queue compositions may list several pipe-separated queues; each part is tested on
			// its own, wildcarded parts are skipped, and the TreeSet removes duplicates and sorts
			// the result.
			SortedSet<String> targets = new TreeSet<>();

			for( int qi=0; qi<queueOutput.numRows(); qi++) {
				ArrayList<String> entities = U.split( queueOutput.getS(qi, 0), "|");
				for( int ei = 0; ei<entities.size(); ei++) {
					String entity = entities.get(ei);

					if( ! isWildcarded(entity )) {
						Matcher m = reg.matcher( entity );
						if(m.find()) {
							targets.add( entity );
						}
					}
				}
			}

			result.addAll( targets);

		} else {
			result.add(queue_name);
		}

		return result;
	}

	/**
	 * Any '*' or '?', or a leading '^', marks a name for expansion.
	 */
	private static boolean isWildcarded(String queue_names) {
		return
				queue_names.indexOf("*") > -1 ||
				queue_names.indexOf("?") > -1 ||
				queue_names.startsWith("^");
	}

	/**
	 * Expands each pipe-separated name and merges the results by counting them in an LCounterHash,
	 * then returns its keys after sorting the table on column 0. A non-null alias_cache is read
	 * and written, so the caller's map keeps the expansions for later calls.
	 */
	public static List<String> espansioneWildcardNomiCodaAsList(Connection conn, 
														String queue_names, 
														LUser u,
														Map<String, List<String>> alias_cache
													  	 )  throws TechException {
		
		LCounterHash h = new LCounterHash();
		
		ArrayList<String> nomi_coda = U.split( queue_names, "|");		
		// This will remove duplicates
		for (int qn=0; qn<nomi_coda.size(); qn++){
			String qname = nomi_coda.get(qn);
			List<String> eqname;
			if (alias_cache != null){
				if (alias_cache.containsKey(qname)){
					eqname = alias_cache.get(qname);				
				} else {
					eqname = espansioneWildcardNomeCoda( conn, qname, u );
					alias_cache.put( qname, eqname);
				}
			} else {
				eqname = espansioneWildcardNomeCoda( conn, qname, u );
			}
			
			for (int qq=0; qq<eqname.size(); qq++){
				h.increment(eqname.get(qq));
			}
		}
		
		List<String> nomi_coda_ok =  new ArrayList<>();	
		LTable lte = h.getTable();
		lte.sort(0, true);
		
		for (int z=0; z<lte.numRows(); z++){
			nomi_coda_ok.add(lte.getS(z,0));
		}
		
		return nomi_coda_ok;
	}
		
										 


    /**
     * Gather all agents that are controlled by a &lt;ctrlid&gt; supervisor and
     * return them as a list of lowercased names
     */
    public static ArrayList caricaAgentiPerSupervision(Connection conn, int supervision_id) throws TechException {
        ArrayList<String> arrAgenti = new ArrayList<>();

        if (supervision_id > 0) {
            LTable lte = SqlCache.selectLt_30s( conn ,
                    " SELECT LCASE(nome_agente) " +
                    "   FROM agenti_noti " +
                    "  WHERE supervised_by = " + SQL.qq(supervision_id) +
                    "  ORDER BY nome_agente"
            );


            for (int x=0; x<lte.numRows(); x++) {
                arrAgenti.add(lte.getS(x, 0));
            }
        }

        return arrAgenti;
	}
	
   /**
     * Gather all agents that are in a specific geographic location, and
     * return them as a list of lowercased names
     */	
	public static ArrayList caricaAgentiPerLocation(Connection conn , int id_location) throws TechException{
		String query = "SELECT LCASE(nome_agente) " +
                       "  FROM agenti_noti " +
                       " WHERE location = " + SQL.qq(id_location) +
                       " ORDER BY nome_agente";
						
		LTable lte = SqlCache.selectLt_30s(conn, query);		
						    
        ArrayList<String> agenti = new ArrayList<>();
        
        for (int y=0; y<lte.numRows(); y++) {
			agenti.add(lte.getS(y, 0));
		}
		
		return agenti;		
	}
	
	/**
	 * Truncates milliseconds to whole seconds; for example 1500 ms gives 1.
	 */
	private int getUnixTimeStamp(Date d) {
		return (int) (d.getTime() / 1000);
	}	
	
	/**
	 * Returns the earlier of the end date and the time of withDateTo; for example, an end of 2000
	 * with now at 1500 gives 1500.
	 */
	public int getFinalTimestampOrNow(){
	    if(toTimestamp < nowTimestamp) {
            return toTimestamp;
        } else {
	        return nowTimestamp;
        }
    }

    /**
     * Restores every agent restriction to the unset state and empties the member lists, so the
     * same object can be refilled for a different agent selection.
     */
    public BasicSettings resetAllAgentSettings() {
	    this.agents_filter = null;
	    this.agents_supervision = null;
	    this.agents_location = null;
	    this.agents_group = null;
	    this.agents_known_only = null;

	    this.agents_main = Collections.emptySet();
	    this.agents_wrap = Collections.emptySet();
	    this.agents_spil = Collections.emptySet();

	    return this;
    }

    @Override
    public String toString() {
        return "BasicSettings{" +
                "qlogUrl='" + qlogUrl + '\'' +
				", queue_name='" + queue_name + '\'' +
				", queues=" + queues +
                ", agents_filter=" + agents_filter +
                ", agents_supervision=" + agents_supervision +
                ", agents_location=" + agents_location +
                ", agents_group=" + agents_group +
                ", agents_known_only=" + agents_known_only +
                ", fromTimestamp=" + fromTimestamp +
                ", toTimestamp=" + toTimestamp +
                ", nowTimestamp=" + nowTimestamp +
                ", tzOffset=" + tzOffset +
                ", agents_main=" + agents_main +
                ", agents_wrap=" + agents_wrap +
                ", agents_spil=" + agents_spil +
                ", currentUserId=" + currentUserId +
                ", rewrite_announcement_duration=" + rewrite_announcement_duration +
                ", rewrite_short_attempts=" + rewrite_short_attempts +
                ", max_allowed_agents=" + max_allowed_days +
                '}';
    }
}
