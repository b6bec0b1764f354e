package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.AbstractTransactionClass;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Carica i dati del popup di dettaglio dalle righe di queue_log della chiamata (POPUP_ltRows, from
 * trovaRigaPopup). Each ENTERQUEUE starts a stint; a stint ends with COMPLETEAGENT (A),
 * COMPLETECALLER (C), TRANSFER (T), ATTENDEDTRANSFER (X), BLINDTRANSFER (B) when answered, or with
 * ABANDON (A), EXITWITHKEY (K), EXITWITHTIMEOUT (T), EXITEMPTY (E), AGENTDUMP (D), SYSCOMPAT (S);
 * a stint with no end is ongoing (O) or still waiting (Q), up to now. The popup describes one
 * stint (chosen by the subclass) and fills the POPUP_* values, the events (POPUP_ltEvents: 0
 * time, 1 duration, 2 type, 3 agent, 4 parameter; entering and leaving the queue are not among
 * them) and, for a call of several stints, the stints (CODA_ltStints: 0 start, 1 duration, 2 queue,
 * 3 disconnection code, 4 1 answered / 2 unanswered). Times are epoch seconds; queue names are
 * shown by their DATI_code name.
 */
abstract class caricaDatiPopupBase extends AbstractTransactionClass {

	static class Stint {
		int enter = 0;
		int connect = 0;
		int end = 0;
		String queue = "";
		String agent = "";
		String code = "";
		String wait = "";
		String talk = "";
		String pos = "";
		String opos = "";
		String trans = "";
		String bridged = "";
	}

	/** The stint the popup shows. */
	protected abstract Stint scegliStint(List<Stint> stints);

	/** True for the popup of an answered call. */
	protected abstract boolean risposta();

	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
			throws UserException, OptiLockException, TechException {
		LContext oC = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) request.getSession().getAttribute("TPF_DECODER");
		LTable lt = oC.getLt("POPUP_ltRows");
		if (lt.numRows() == 0) {
			throw new UserException("No call to show");
		}
		int now = (int) (System.currentTimeMillis() / 1000L);

		List<Stint> stints = new ArrayList<>();
		Stint cur = null;
		LTable ev = new LTable();
		List<String> ivr = new ArrayList<>();
		String caller = "", url = "", dnis = "", stcode = "", lastAttempt = "";
		int attempts = 0;

		for (int i = 0; i < lt.numRows(); i++) {
			int ts = lt.getI(i, 1);
			String queue = lt.getS(i, 3);
			String agent = lt.getS(i, 4);
			String verb = lt.getS(i, 5).toUpperCase();
			String d1 = lt.getS(i, 6), d2 = lt.getS(i, 7), d3 = lt.getS(i, 8), d4 = lt.getS(i, 9), d5 = lt.getS(i, 10);
			switch (verb) {
				case "ENTERQUEUE":
					cur = new Stint();
					cur.enter = ts;
					cur.queue = queue;
					stints.add(cur);
					if (url.isEmpty()) url = d1;
					if (caller.isEmpty()) caller = d2;
					break;
				case "CONNECT":
					attempts++;
					lastAttempt = agent;
					if (cur != null) {
						cur.connect = ts;
						cur.agent = agent;
						cur.wait = d1;
						cur.bridged = d2;
					}
					evento(ev, ts, d1, "evt_connect", agent, decodificaCoda(oC, queue));
					break;
				case "RINGNOANSWER":
					attempts++;
					lastAttempt = agent;
					evento(ev, ts, "" + (U.cint(d1) / 1000), "evt_ringnoanswer", agent, "");
					break;
				case "COMPLETEAGENT":
				case "COMPLETECALLER":
					fine(cur, ts, verb.equals("COMPLETEAGENT") ? "A" : "C");
					if (cur != null) {
						cur.talk = d2;
						cur.opos = d3;
					}
					break;
				case "TRANSFER":
					fine(cur, ts, "T");
					if (cur != null) {
						cur.trans = d1;
						cur.talk = d4;
						cur.opos = d5;
					}
					break;
				case "ATTENDEDTRANSFER":
				case "BLINDTRANSFER":
					fine(cur, ts, verb.equals("ATTENDEDTRANSFER") ? "X" : "B");
					if (cur != null) {
						cur.trans = d2;
						cur.talk = "" + (ts - cur.connect);
					}
					break;
				case "ABANDON":
				case "EXITEMPTY":
				case "EXITWITHTIMEOUT":
					fine(cur, ts, verb.equals("ABANDON") ? "A" : verb.equals("EXITEMPTY") ? "E" : "T");
					if (cur != null) {
						cur.pos = d1;
						cur.opos = d2;
						cur.wait = d3;
					}
					break;
				case "EXITWITHKEY":
					fine(cur, ts, "K");
					if (cur != null) {
						cur.pos = d2;
						cur.opos = d3;
						cur.wait = d4;
					}
					break;
				case "AGENTDUMP":
				case "SYSCOMPAT":
					fine(cur, ts, verb.equals("AGENTDUMP") ? "D" : "S");
					if (cur != null) cur.wait = "" + (ts - cur.enter);
					break;
				case "DID":
					dnis = d1;
					evento(ev, ts, "0", "evt_did", agent, d1);
					break;
				case "CALLSTATUS":
					stcode = d1;
					evento(ev, ts, "0", "evt_callstatus", agent, d1);
					break;
				case "INFO":
					if (d1.equalsIgnoreCase("IVRAPPEND")) {
						ivr.add(d2);
						evento(ev, ts, "0", "evt_ivr", agent, d2);
					} else if (d1.equalsIgnoreCase("VAR")) {
						evento(ev, ts, "0", "evt_setvar", agent, d2 + ":" + d3);
					} else if (d1.equalsIgnoreCase("FTR")) {
						evento(ev, ts, "0", "evt_addfeature", agent, d2);
					} else if (d1.equalsIgnoreCase("NOFTR")) {
						evento(ev, ts, "0", "evt_removefeature", agent, d2);
					} else {
						evento(ev, ts, "0", "evt_info", agent, d1);
					}
					break;
				default:
					evento(ev, ts, "0", "evt_" + verb.toLowerCase(), agent, d1);
			}
		}
		for (Stint s : stints) {
			if (s.end == 0) {
				s.end = now;
				s.code = (s.connect > 0) ? "O" : "Q";
				if (s.connect > 0) {
					s.talk = "" + (now - s.connect);
				} else {
					s.wait = "" + (now - s.enter);
				}
			}
		}
		if (stints.isEmpty()) {
			throw new UserException("The call never entered a queue: " + lt.getS(0, 2));
		}

		Stint s = scegliStint(stints);
		int tstStart = lt.getI(0, 1);
		boolean ok = risposta();
		oC.putS("POPUP_callId", lt.getS(0, 2));
		oC.putS("POPUP_server", lt.getS(0, 0));
		oC.putS("POPUP_caller", caller);
		oC.putS("POPUP_tstStart", "" + tstStart);
		oC.putS("POPUP_tstEnter", "" + s.enter);
		oC.putS("POPUP_tstEnd", "" + s.end);
		oC.putS("POPUP_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(tstStart * 1000L)));
		oC.putS("POPUP_wait", s.wait);
		oC.putS("POPUP_ivrT", "" + (stints.get(0).enter - tstStart));
		oC.putS("POPUP_dur", ok ? s.talk : "-");
		oC.putS("POPUP_totdur", "" + (s.end - tstStart));
		oC.putS("POPUP_opos", s.opos);
		oC.putS("POPUP_pos", ok ? s.opos : s.pos);
		oC.putS("POPUP_agent", ok ? s.agent : "");
		oC.putS("POPUP_discCode", s.code);
		oC.putS("POPUP_disc", (dec == null) ? s.code : dec.k("popup_disc_" + (ok ? "ok_" : "ko_") + s.code));
		oC.putS("POPUP_trans", s.trans);
		oC.putS("POPUP_url", url);
		oC.putS("POPUP_stcode", stcode);
		oC.putS("POPUP_ivr", String.join("-", ivr));
		oC.putS("POPUP_dnis", dnis);
		oC.putS("POPUP_queue", decodificaCoda(oC, s.queue));
		oC.putS("POPUP_attempts", "" + attempts);
		oC.putS("POPUP_stints", "" + stints.size());
		oC.putS("POPUP_bridgedChannel", s.bridged);
		oC.putS("POPUP_lastAttempt", lastAttempt);
		oC.putLt("POPUP_ltEvents", ev);

		LTable ltStints = new LTable();
		if (stints.size() > 1) {
			for (Stint x : stints) {
				int r = ltStints.numRows();
				ltStints.putS(r, 0, "" + x.enter);
				ltStints.putS(r, 1, "" + (x.end - x.enter));
				ltStints.putS(r, 2, decodificaCoda(oC, x.queue));
				ltStints.putS(r, 3, x.code);
				ltStints.putI(r, 4, (x.connect > 0) ? 1 : 2);
			}
		}
		oC.putLt("CODA_ltStints", ltStints);
	}

	private static void fine(Stint s, int ts, String code) {
		if (s != null) {
			s.end = ts;
			s.code = code;
		}
	}

	private static void evento(LTable ev, int ts, String dur, String type, String agent, String parm) {
		int r = ev.numRows();
		ev.putS(r, 0, "" + ts);
		ev.putS(r, 1, dur);
		ev.putS(r, 2, type);
		ev.putS(r, 3, agent);
		ev.putS(r, 4, parm);
	}

	/** The name of the queue in DATI_code whose queue_log name it is; else the name as it is. */
	static String decodificaCoda(LContext oC, String queue) {
		LTable code = oC.getLt("DATI_code");
		int r = code.find(1, queue);
		return (r < 0) ? queue : code.getS(r, 0);
	}
}
