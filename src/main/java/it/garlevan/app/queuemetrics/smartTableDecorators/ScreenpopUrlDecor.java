package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Class to build a screenPop URL, with cells that represent URLs for screenpops.
 * Works on different table layouts (OK calls, KO calls, live agent calls), each with its own column numbers.
 *
 * Tokens in square brackets are expanded:
 *
 * [A] agent name
 * [U] unique ID of event row
 * [Q] queue
 * [T] TSTCALL of current row
 * [S] server
 * [C] Caller ID
 * [D] DNIS
 * [I] IVR menu used
 * [O] Outcome of event row
 * [P] position in queue
 * [M] attempts
 * [TAG] tags
 * [x] left as "[x]"
 *
 * [V:xxx] value of the call variable xxx
 * [F:xxx] value of the call feature xxx
 * [FX:xxx] 1 if the call has the feature xxx, 0 otherwise
 *
 */
public class ScreenpopUrlDecor extends InternationalizedDecor {

	public static final int FOR_OK_CALLS = 0;
	public static final int FOR_KO_CALLS = 1;
	public static final int FOR_LIVEAGENT_CALLS = 2;

	private int agentColumn = -1;

	private int uniqueIDColumn = -1;
	private int serverIdColumn = -1;
	private int queueNameColumn = -1;
	private int tstCallColumn = -1;
	private int callerIdColumn = -1;
	private int dnisColumn = -1;
	private int outcomeColumn=-1;
	private int ivrColumn = -1;
	private int posInQueColumn = -1;
	private int attemptsColumn = -1;
	private int tagColumn = -1;
	private int eventsObjColumn = -1;
	private int actualUrlColumn = -1;
	private String defaultCRMPopUpURL = null;
	private String queueURL = null;
	private String agentLogin = "";
	private String server = "";

	private class FlatValueTransformer {
		public String transform(String in) {
			return in;
		}
	}

	private class AgentCodeTransformer extends FlatValueTransformer {
		@Override
		public String transform(String stAgent) {
			String outAgent = stAgent;
			if ( outAgent.indexOf("/")>-1 ) {
				outAgent = outAgent.substring( outAgent.indexOf("/")+1 );
			}
			return outAgent;
		}
	}

	private class RandomNumberTransformer extends FlatValueTransformer {
		@Override
		public String transform(String dummy) {
			return U.getRandomString(8);
		}
	}

	public ScreenpopUrlDecor( String agentLogin, String server ) {
		this("", "", ScreenpopUrlDecor.FOR_LIVEAGENT_CALLS );
		this.agentLogin = agentLogin;
		this.server = server;
	}

	public ScreenpopUrlDecor( String virtualQueueURL, String defaultCRMPopUpURL,
			int mode ) {

		this.queueURL = virtualQueueURL;

		this.defaultCRMPopUpURL = defaultCRMPopUpURL;

		if ( mode == ScreenpopUrlDecor.FOR_OK_CALLS ) {
			agentColumn = 6;

			uniqueIDColumn = 0;
			serverIdColumn = 13;
			queueNameColumn = 8;
			tstCallColumn = 9;
			callerIdColumn = 1;
			actualUrlColumn = 11;
			dnisColumn = 16;
			outcomeColumn = 12;
			ivrColumn=17;
			posInQueColumn = 15;
			attemptsColumn = 10;
			tagColumn = 28;
			eventsObjColumn = 33;

		} else if ( mode == ScreenpopUrlDecor.FOR_KO_CALLS ) {
			agentColumn = 17;

			uniqueIDColumn = 0;
			serverIdColumn = 12;
			queueNameColumn = 6;
			tstCallColumn = 7;
			callerIdColumn = 1;
			actualUrlColumn = 9;
			dnisColumn = 15;
			outcomeColumn = 10;
			ivrColumn=16;
			posInQueColumn = 14;
			attemptsColumn = 8;
			tagColumn = 25;
			eventsObjColumn = 29;

		} else {
			agentColumn = -1;

			uniqueIDColumn = 9;
			serverIdColumn = -1;
			queueNameColumn = 4;
			tstCallColumn = 0;
			callerIdColumn = 3;
			actualUrlColumn = 5;
			dnisColumn = 11;
			outcomeColumn = 8;
			ivrColumn=12;
			posInQueColumn = 13;
			attemptsColumn = 14;
			tagColumn = 16;
			eventsObjColumn = 17;

		}

	}

	@Override
	public String decorate(LTable t, int row, int col, String maxwidth) throws TechException {

		String finalURL = defaultCRMPopUpURL;

		if ( ! queueURL.isEmpty() ) {
			finalURL = queueURL;
		} else {
			String v = t.getS(row, actualUrlColumn);
			if ( ! v.isEmpty() ) {
				finalURL = v;
			}
		}

		finalURL = this.expandDynamicTokens(finalURL, t, row);

		String icona = "&nbsp;";
		if ( finalURL.length()>0 ) {
			icona = "<A HREF=\""+finalURL+"\" target=\"_blank\">"+
					IconLib.imgIcon(IconLib.I_ICON_LINK_GO, oLDec.k("pgag_open"))+
					"</a> ";
		}

		return "  <td class='stData' style='width: "+maxwidth+";'>"+icona+"</td>\n";
	}

	/**
	 * Expand "dynamic" tokens (the ones in square brackets) into the actual values for a given event record
	 *
	 * @param s			Base URL to be expanded
	 * @param t			Data table holding the event
	 * @param row		Row number of the event in the data table
	 *
	 * @return			Expanded URL
	 */
	public String expandDynamicTokens(String s, LTable t, int row ) {
		DynamicUrlExpando dUrlEx = new DynamicUrlExpando();

		AgentCodeTransformer actr = new AgentCodeTransformer();

		if ( agentColumn != -1 ) {
			dUrlEx.addVar("A", this.getVal(t, row, agentColumn, actr));
		} else {
			// No agent column: use the agent login passed in
			dUrlEx.addVar("A", actr.transform(agentLogin));
		}

		if ( serverIdColumn != -1 ) {
			dUrlEx.addVar("S",this.getVal(t, row, serverIdColumn));
		} else {
			// No server column: use the server passed in
			dUrlEx.addVar("S", server);
		}

		dUrlEx
		.addVar("U",this.getVal(t, row, uniqueIDColumn))
		.addVar("Q",this.getVal(t, row, queueNameColumn))
		.addVar("T",this.getVal(t, row, tstCallColumn))
		.addVar("C",this.getVal(t, row, callerIdColumn))
		.addVar("D",this.getVal(t, row, dnisColumn))
		.addVar("O",this.getVal(t, row, outcomeColumn))
		.addVar("P",this.getVal(t, row, posInQueColumn))
		.addVar("I",this.getVal(t, row, ivrColumn))
		.addVar("M",this.getVal(t, row, attemptsColumn))
		.addVar("TAG",this.getVal(t, row, tagColumn));

		InfoRecord dummy = InfoRecord.buildDummyForEvents( (List) t.getObject(row, eventsObjColumn) );

		for ( Map.Entry<String, String> vari : dummy.getVariables().entrySet() ) {
			dUrlEx.addCallVar( vari.getKey(), vari.getValue());
		}

		for ( Map.Entry<String, String> vari : dummy.getFeatures().entrySet() ) {
			dUrlEx.addCallFtr( vari.getKey(), vari.getValue());
		}

		return dUrlEx.expandUrl(s);
	}

	private String getVal( LTable t, int row, int col ) {
		return getVal( t, row, col, new FlatValueTransformer() );
	}

	private String getVal( LTable t, int row, int col, FlatValueTransformer va ) {
		String ret = "*MISSING*";
		if ( col > -1 ) {
			ret = t.getS(row, col);
		}
		if ( ret.length() == 0 ) {
			ret = "Unspecified";
		}
		return va.transform(ret);
	}

	/**
	 * Inner class that takes care of expanding a URL with the values of the expando
	 *
	 */
	public static class DynamicUrlExpando {

		String varPrefix = "_cv_";
		String ftrPrefix = "_ftr_";

		//-- store raw values
		Map<String, String> plainVars = new HashMap<String, String>();

		Pattern pattSqBrk = Pattern.compile("\\[(.+?)\\]");
		Pattern pattVar = Pattern.compile("^(.+?):(.+)$");


		/**
		 * Add one variable to the expando. The [KEY] you will use in the URL
		 * should correspond to the value you will pass here with the variable name.
		 *
		 * @param name	variable name, case-insensitive
		 * @param value	simple value as a string
		 * @return	fluent-pattern usable modified object
		 */
		public DynamicUrlExpando addVar( String name, String value ) {
			plainVars.put(name.toLowerCase(),value);
			return this;
		}

		/**
		 * Add one call variable to the expando. This can be used with [V:xxx].
		 *
		 * @param name	variable name
		 * @param value	simple value as a string
		 * @return	fluent-pattern usable modified object
		 */
		public DynamicUrlExpando addCallVar( String name, String value ) {
			return addVar( varPrefix+name, value );
		}

		/**
		 * Add a "call feature" to the expando. This can be used with [F:xxx] and
		 * with [FX:xxx]
		 *
		 * @param name	feature name
		 * @param value	simple value as a string
		 * @return	fluent-pattern usable modified object
		 */
		public DynamicUrlExpando addCallFtr( String name, String value ) {
			return addVar( ftrPrefix+name, value );
		}

		/**
		 * Expand the URL with ALL the expando values in a single call.
		 * Each substituted value is URL-encoded.
		 * @param url	input URL
		 * @return output URL with all the expandable variables resolved
		 *
		 */
		public String expandUrl( String url ) {

			Matcher m = pattSqBrk.matcher(url);
			StringBuffer out = new StringBuffer( url.length()+30 );

			while (m.find()) {
				String st = replaceToken(m.group(1));
				String urlEnc = Str.urlencode(st);
				m.appendReplacement(out,urlEnc);
			}

			m.appendTail(out);

			return out.toString();
		}

		/**
		 * Scan the token definition and output the appropriate substitution
		 *
		 * @param dyn		Token definition
		 *
		 * @return			Transformed value
		 */
		public String replaceToken(String dyn) {
			String dynamic = dyn.toLowerCase();
			String out = "-";

			// Is this a variable/feature ?
			Matcher matcherCall = pattVar.matcher(dynamic);
			if ( matcherCall.matches() ) {
				String what = matcherCall.group(1);
				String name = matcherCall.group(2);
				if ( what.equalsIgnoreCase("F") ) {
					out = plainVars.get( ftrPrefix+name );
				} else if ( what.equalsIgnoreCase("FX") ) {
					// This gives 0 / 1 if the call has the specified feature we are looking for
					out = (plainVars.containsKey( ftrPrefix+name ) ? "1" : "0" );
				} else if ( what.equalsIgnoreCase("V") ) {
					out = plainVars.get( varPrefix+name );
				}
			} else {
				// Plain variable
				out = plainVars.get( dynamic );
				if ( dynamic.equals("x") ) {
					out = "[x]";
				} else if ( out==null ) {
					out = "UnknownToken";
				}
			}

			// fix null values
			if ( out == null ) {
				out = "";
			}

			return out;
		}
	}
}
