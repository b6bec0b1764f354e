/*
 * Returns the details of one call as a JSON reply: header fields plus a time-sorted list of
 * events. processRequest stores the interaction id in the POPUP_ context keys with POPUP_row -1.
 * It then runs four transaction classes in order through ClassRunnerLite, picking the OK or KO
 * data loader by whether the id starts with "OK". populateResponse reads the POPUP_ values and
 * event tables held in the LContext and turns group-session setvar rows into GroupSession entries.
 * It adds stint, arrival and end events, then sorts everything with CallEvent.compareTo. The reply
 * is built from the context even when a class throws, and is then marked ERROR.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.callListen.caricaDatiPopupKO;
import it.garlevan.app.queuemetrics.callListen.caricaDatiPopupOK;
import it.garlevan.app.queuemetrics.callListen.prepareRecInfoTags;
import it.garlevan.app.queuemetrics.callListen.trovaRigaPopup;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInteractionDetails extends JsonSvcV2_InSessionSvc<GetInteractionDetails.GetInteractionDetailsInput>  {
	
	private static final Logger logger = LoggerFactory.getLogger(GetInteractionDetails.class);

    @Override
    public String[] withSecurityKeys(){
        return new String[]{};
    }
    HttpServletRequest httpRequest = null;
	
	@Override
	public void setRequest(HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", GetInteractionDetailsInput.class);
	}
	
	@Override
	public Object processRequest() throws TechException {
		LTimer timer = new LTimer();
		timer.label("Processing request");
		
		GetInteractionDetailsInput input = this.getInput();
		getLContext().eliminaPrefisso("POPUP_");
		// populateResponse later reads the details back from the context under POPUP_ keys.
		getLContext().putS("POPUP_uniqueFind", input.interactionId); // = DATI_uniqueFind
		getLContext().putI("POPUP_row", -1); // questo significa "Cercami"
		
		new GetInteractionDetailsResponse().setup(OutputReply.Status.ERROR, 0);
		
		// The runner is given this request, the servlet context and the connection before any
		// class runs.
		ClassRunnerLite cr = new ClassRunnerLite();
		cr.init(httpRequest, getServletContext(), getConnection());
		
		GetInteractionDetailsResponse resp;
		try {
			List<Class<? extends it.garlevan.tpf.transaction.AbstractTransactionClass>> classes = null;				
			// Ids starting with "OK" use caricaDatiPopupOK and any other id uses
			// caricaDatiPopupKO. The other three classes and their order are the same in both
			// lists.
			if (input.interactionId.startsWith("OK")) {
				classes =
						Arrays.asList(	caricaDatiIniziali.class,
										trovaRigaPopup.class,
										caricaDatiPopupOK.class,
										prepareRecInfoTags.class
									);
				cr.runClasses(classes);
				
			} else {
				classes =
						Arrays.asList(	caricaDatiIniziali.class,
										trovaRigaPopup.class,
										caricaDatiPopupKO.class,
										prepareRecInfoTags.class
									);
				cr.runClasses(classes);
			}
			
			resp = populateResponse(getLContext());
			
		} catch (Exception e) {
			String eS = e.toString();
			logger.error(U.stringifyException(e));
			// On failure the response is still built from whatever the context holds, with
			// status ERROR and the exception text as its message.
			resp = populateResponse(getLContext());
			resp.setup(OutputReply.Status.ERROR, 0, eS);
		}

		return resp;
	}
	
	/**
	 * Each header field is copied as a string from its POPUP_ key. Events come from three sources:
	 * rows of POPUP_ltEvents, two per row of CODA_ltStints, and the synthetic and group-session
	 * events added at the end, after which the whole list is sorted.
	 */
	private GetInteractionDetailsResponse populateResponse(LContext dati) {
		GetInteractionDetailsResponse resp = new GetInteractionDetailsResponse();
		resp.callId = dati.getS("POPUP_callId"); 
		resp.caller = dati.getS("POPUP_caller");
		resp.tstStart = dati.getS("POPUP_tstStart");
		resp.tstEnter = dati.getS("POPUP_tstEnter");
		resp.tstEnd = dati.getS("POPUP_tstEnd");
		resp.date = dati.getS("POPUP_date");
		resp.waitLen = dati.getS("POPUP_wait");
		resp.ivrTime = dati.getS("POPUP_ivrT");
		resp.callLen = dati.getS("POPUP_dur");
		resp.callTot = dati.getS("POPUP_totdur");
		resp.oPos = dati.getS("POPUP_opos");
		resp.agent = dati.getS("POPUP_agent");
		resp.disc = dati.getS("POPUP_disc");
		resp.discCode = dati.getS("POPUP_discCode");
		resp.transfer = dati.getS("POPUP_trans");
		resp.url = dati.getS("POPUP_url");
		resp.stCode = dati.getS("POPUP_stcode");
		resp.server = dati.getS("POPUP_server");
		resp.ivr = dati.getS("POPUP_ivr");
		resp.dnis = dati.getS("POPUP_dnis");
		resp.queue = dati.getS("POPUP_queue");
		resp.pos = dati.getS("POPUP_pos");
		resp.attempts = dati.getS("POPUP_attempts");
		resp.stints = dati.getS("POPUP_stints");
		resp.bridgedChannel = dati.getS("POPUP_bridgedChannel");
		resp.lastAttempt = dati.getS("POPUP_lastAttempt");
		resp.callTag = dati.getS("POPUP_calltag");
		
		// Columns used for each row: 0 timestamp, 1 duration, 2 event type, 3 agent, 4 parameter.
		LTable lt = dati.getLt("POPUP_ltEvents");
		
		HashMap<String,GroupSession> map = new HashMap<String, GroupSession>();
		
		// A setvar row whose lowercased parameter mentions ses_, web_, pho_, oth_ or fail_ feeds
		// the group-session map instead of the event list. Every other row becomes a CallEvent
		// unchanged.
		for (LRow r : lt.rows()) {
			String parm = r.getS(4).toLowerCase();
			if (r.getS(2).toLowerCase().equals("evt_setvar") && (parm.contains("ses_") || parm.contains("web_") || parm.contains("pho_") || parm.contains("oth_") || parm.contains("fail_"))) {
				extractGroupSessionData(r,map);
			} else {
				CallEvent e = CallEvent.build(
						r.getS(0),
						r.getS(1),
						r.getS(2),
						r.getS(3),
						r.getS(4)
						);
				resp.callEvents.add(e);
			}
		}
		
		// Each stint row gives a start event at column 0 and an end event at column 0 plus column
		// 1, with an empty agent and column 2 as the parameter. For example, a start of 1000 and a
		// length of 30 give events at "1000" and "1030". The type suffix is chosen from column 3,
		// using the lost table when column 4 equals 2.
		LTable stint = dati.getLt("CODA_ltStints");
		
		for(LRow r : stint.rows()){
			CallEvent e =  CallEvent.build(
                    r.getS(0),
					"0",
					"stint_start_"+getEventTypeFromDisconnectionCode(r.getI(4) == 2,r.getS(3)),
                    "",
					r.getS(2));
			CallEvent e2 =  CallEvent.build(
                    "" + (r.getI(0) + r.getI(1)),
					"0",
					"stint_end_"+ getEventTypeFromDisconnectionCode(r.getI(4) == 2,r.getS(3)),
                    "",
					r.getS(2));
			
			resp.callEvents.add(e);
			resp.callEvents.add(e2);
		}
		
		// Synthetic and group events are added before the sort, so they are ordered together with
		// all other events.
		addSyntheticEvents(resp);
		
		addGroupEvents(resp,map);
		Collections.sort(resp.callEvents);
		resp.setup(OutputReply.Status.OK, 0);
		return resp;
	}

	/**
	 * The lowercased parameter is split on ':' into a name and a value, and then one of three
	 * cases applies. A '!' marker such as "!ses_abc" sets the end timestamp of session "abc". A
	 * name containing "_sec" sets that session's duration from the value. Anything else opens a
	 * session. Ending or timing a key not already in the map is ignored.
	 */
	public static void extractGroupSessionData(LRow r,HashMap<String,GroupSession> map){
        String parm = r.getS(4).toLowerCase();
        if(parm.contains("!ses_") || parm.contains("!web_") || parm.contains("!pho_") || parm.contains("!oth_")) {
            String key = parm.split("\\:")[0].replaceFirst("!ses_","").replaceFirst("!web_","").replaceFirst("!pho_","").replaceFirst("!oth_","");
            if(map.containsKey(key)){
                map.get(key).endSessionTimestamp = r.getS(0);
            }

        }else if(parm.contains("_sec")){
            String[] dur = parm.split("\\:");
            String key = dur[0].replaceFirst("ses_","").replaceFirst("web_","").replaceFirst("pho_","").replaceFirst("oth_","").replaceFirst("_sec","");
            // "ses_abc_sec: 45" gives key "abc" and dur "45"; with no value the dur is "".
            String sec = (dur.length > 1) ? dur[1].trim() : "";
            if(map.containsKey(key)){
                map.get(key).dur = sec;
            }
        }else {
            String[] agent = parm.split("\\:");
            String type = "";

            // The type comes from the first marker found, in the order ses_, web_, pho_, oth_, and
            // fail_ appends "_fail". So "ses_fail_x: bob" gives type "teams_fail", key "x" and
            // agent "bob". A repeated open of the same key replaces the earlier session.
            if(agent[0].contains("ses_"))
                type = "teams";
            else if(agent[0].contains("web_"))
                type = "web";
            else if(agent[0].contains("pho_"))
                type = "phone";
            else if(agent[0].contains("oth_"))
                type = "other";
            if(agent[0].contains("fail_"))
                type += "_fail";

            map.put(agent[0].replaceFirst("ses_","").replaceFirst("web_","").replaceFirst("pho_","").replaceFirst("oth_","").replaceFirst("fail_",""), GroupSession.build((agent.length > 1) ? agent[1].trim() : "",r.getS(0),"","",type));
        }
    }

	public static class GetInteractionDetailsInput implements Serializable {
        public String interactionId;
        public String server;
	}
	
	/**
	 * Output reply.
	 */
	public static class GetInteractionDetailsResponse extends OutputReply implements Serializable {
		/* GENERAL */ 
		public String callId = "";
		public String caller = "";
		public String tstStart = "";
		public String tstEnter = "";  
		public String tstEnd = ""; 
		public String date = "";
		public String waitLen = "";		// secondi, int
		public String ivrTime = ""; 	// secondi, int
		public String callLen = ""; 	// secondi, int
		public String callTot = ""; 	// secondi, int
		public String oPos = "";		// int
		public String agent = "";
		public String disc = ""; 
		public String discCode = "";
		public String transfer = ""; 
		public String url = ""; 
		public String stCode = "";
		public String server = ""; 
		public String ivr = ""; 
		public String dnis = ""; 
		public String queue = "";
		public String pos = "";			//int
		public String attempts = "";	//int
		public String stints = "";		//int
		public String bridgedChannel = ""; 
		public String lastAttempt = ""; 
		public String callTag = "";
		/**
		 * Filled and sorted by populateResponse; CallEvent ordering decides the final sequence.
		 */
		public ArrayList<CallEvent> callEvents = new ArrayList<GetInteractionDetails.CallEvent>();
		
		public GetInteractionDetailsResponse() { 
			
		}
		
		public void setup(Status s, int rt, String msg) {
			this.status = s;
			this.runTimeMs = rt;
			this.message = msg;
			this.srvTime = System.currentTimeMillis();
		}
	}
	/**
	 * One timeline entry. Every field is a string, and only timestamp and type take part in
	 * ordering.
	 */
	public static class CallEvent implements Comparable<CallEvent>,Serializable{
		public String timestamp = "";
		public String dur = "";
		public String type = "";
		public String agent = "";
		public String parm = "";
		
		public static CallEvent build(String tstamp, String d, String t, String a,String p){
			CallEvent e = new CallEvent();
			e.timestamp = tstamp;
			e.dur = d;
			e.type = t;
			e.agent = a;
			e.parm = p;
			return e;
		}
		
		/**
		 * Equal timestamps compare as 0 except for the three pairs below, which come first in
		 * either order of comparison. Collections.sort is stable, so other ties keep their
		 * insertion order.
		 */
		public int compareTo(CallEvent o) {	
			if(timestamp.equals(o.timestamp)){
				if(this.type.equals("evt_enter_queue") && o.type.equals("evt_connect"))
					return -1;
				if(this.type.equals("evt_teams_end_session") && o.type.equals("evt_complete_agent") && timestamp.equals(o.timestamp))
					return -1;
				if(this.type.equals("evt_enter_queue") && o.type.equals("evt_ringnoanswer") && timestamp.equals(o.timestamp))
					return -1;
				if(o.type.equals("evt_enter_queue") && (this.type.equals("evt_connect") || this.type.equals("evt_ringnoanswer")))
					return 1;
				if(o.type.equals("evt_teams_end_session") && this.type.equals("evt_complete_agent"))
					return 1;
				
				
				return 0;
			}
			
			return U.cint(timestamp) - U.cint(o.timestamp);
		}
	}

	/**
	 * Collects one group session from several setvar rows: it is opened with agent, start time and
	 * type, and may later get an end timestamp or a duration.
	 */
	public static class GroupSession{
		public String agent = "";
		public String startSessionTimestamp = "";
		public String endSessionTimestamp = "";
		public String dur = "0";
		public String type = "";


		public static GroupSession build(String a, String sstamp, String estamp, String d,String t){
            System.out.println("Building session of type: "+t);
			GroupSession session = new GroupSession();
			session.agent = a;
			session.startSessionTimestamp = sstamp;
			session.endSessionTimestamp = estamp;
			// An empty duration is stored as "0".
			session.dur = (d.length() > 0)? d: "0";
			session.type = t;
			return session;
		}
		
		public String toString(){
			return "Agent: "+ this.agent+"\n"+
					"startSessionTimestamp: "+ this.startSessionTimestamp+"\n"+
					"endSessionTimestamp: "+ this.endSessionTimestamp+"\n"+
					"dur: "+ this.dur+"\n"+
                    "type: "+ this.type;
		}
	}
	
	/**
	 * Adds one arrival event and one end event built from the header fields. The DATI_code row
	 * whose column 0 equals the reply's queue decides the direction. Column 4 equal to "outbound"
	 * (any case) gives evt_call_outbound at tstStart. Any other value, or no matching row, gives
	 * evt_enter_queue at tstEnter. If several rows match, the last one decides.
	 */
	private void addSyntheticEvents(GetInteractionDetailsResponse resp) {
		
		// DATI_code = LT
		LTable queues = getLContext().getLt("DATI_code");
		boolean isOutbound = false;
		for (LRow qq : queues.rows()) {
			if (qq.getS(0).equals(resp.queue)) {
				isOutbound = qq.getS(4).equalsIgnoreCase("outbound");
			}
		}
		
		if (isOutbound) {
			resp.callEvents.add(
					CallEvent.build(
							resp.tstStart,
							"0",
							"evt_call_outbound",
                            resp.agent,
                            resp.queue
							));
		} else {
			resp.callEvents.add(
					CallEvent.build(
							resp.tstEnter,
							"0",
							"evt_enter_queue",
                            resp.agent,
                            resp.queue));
		}
		
		// A callLen of "-" selects the lost-call table for the end type. For example, code "A"
		// gives evt_abandon when callLen is "-" and evt_complete_agent otherwise.
		resp.callEvents.add(
				CallEvent.build(
						resp.tstEnd,
						"0",
						getEventTypeFromDisconnectionCode(resp.callLen.equals("-"),resp.discCode),
                        resp.agent,
                        resp.queue));
		
	}
	
	/**
	 * A failed session gives a single evt_<type>_fail_session at its start time, e.g. type
	 * "teams_fail" gives "evt_teams_fail_session". Any other session gives a start event when a
	 * start is known, and an end event at the recorded end. If there is no recorded end, the end
	 * event is placed at the sum of the U.cint values of start and duration, provided the
	 * duration's value is positive. Each event's parameter is the session key, and map order does
	 * not matter because the list is sorted afterwards.
	 */
	public static void addGroupEvents(GetInteractionDetailsResponse resp, HashMap<String,GroupSession> map){
		map.forEach((k,v)->{
            String type = v.type;
            if (type.contains("fail")) {
                resp.callEvents.add(
                        CallEvent.build(
                                v.startSessionTimestamp,
                                v.dur,
                                "evt_" + type.replaceAll("_fail", "") + "_fail_session",
                                v.agent,
                                k)
                );
            } else {
                if (v.startSessionTimestamp.length() > 0) {
                    resp.callEvents.add(
                            CallEvent.build(
                                    v.startSessionTimestamp,
                                    v.dur,
                                    "evt_" + type + "_start_session",
                                    v.agent,
                                    k)
                    );
                }

                if (v.endSessionTimestamp.length() > 0) {
                    resp.callEvents.add(
                            CallEvent.build(
                                    v.endSessionTimestamp,
                                    v.dur,
                                    "evt_" + type + "_end_session",
                                    v.agent,
                                    k)
                    );
                } else if (v.startSessionTimestamp.length() > 0 && U.cint(v.dur) > 0) {
                    resp.callEvents.add(
                            CallEvent.build(
                                    "" + (U.cint(v.startSessionTimestamp) + U.cint(v.dur)),
                                    v.dur,
                                    "evt_" + type + "_end_session",
                                    v.agent,
                                    k)
                    );
                }
            }
        });
	}
	
	/**
	 * lost chooses between two tables in which the same letter can mean different events, for
	 * example A and T. An unknown code gives "".
	 */
	private String getEventTypeFromDisconnectionCode(boolean lost,String discCode){
		// lost is true for the reply's end event when callLen is "-", and for stints whose column
		// 4 is 2.
		if(lost){
			switch (discCode){
                case "A":
                    return "evt_abandon";
                case "K":
                    return "evt_exit_with_key";
                case "T":
                    return "evt_exit_with_timeout";
                case "Q":
                    return "evt_unanswered_yet";
                case "D":
                    return "evt_agent_dump";
                case "E":
                    return "evt_exit_empty";
                case "S":
                    return "evt_incomp_channel";
                default:
                    return "";
            }
		}else{
			switch (discCode){
                case "A":
                    return "evt_complete_agent";
                case "C":
                    return "evt_complete_caller";
                case "T":
                    return "evt_transfer";
                case "O":
                    return "evt_ongoing";
                case "X":
                    return "evt_attended_transfer";
                case "B":
                    return "evt_blind_transfer";
                default:
                    return "";
            }
		}
	}
}
