/*
 * Formats values from an agent's queue data as HTML fragments for a client page. getAlarm is the
 * core: the other getAlarm*, printEntry* and decodeStatus methods turn ints, floats, percentages
 * and durations into text and pass it through it. The two-field printEntry builds a label cell and
 * a value cell, and the Float, Percent, HMS and int overloads all feed into it. The addV,
 * resetInnerElements and innerRender methods collect cells in innerValues and render them two per
 * table row. printEntry and innerRender both reuse the sb field.
 */
package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.U;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgawClientLib {
	
	/**
	 * When set, printEntry leaves out its td wrappers and returns only the label and values. Once
	 * set, it cannot be turned off again.
	 */
	private boolean disableTableDecorator = false;

	DateTimeLocalizer dtl = null;

	public AgawClientLib() {
		dtl = new DateTimeLocalizer(null);
	}
	
	public void DisableTableDecorator() {
		this.disableTableDecorator = true;
	}
	

	/**
	 * Only the status codes "r" and "y", in any case, wrap the data in a span whose class is that
	 * letter. Any other status returns the data unchanged.
	 */
	public String getAlarm(String stData, String alarmStatus) {

		String stClass = "";

		if (alarmStatus.equalsIgnoreCase("r")) {
			stClass = "class='r'";
		}else if (alarmStatus.equalsIgnoreCase("y")) {
			stClass = "class='y'";
		}

		if (stClass.length() > 0) {
			return "<span " + stClass + ">" + stData + "</span>";
		} else {
			return stData;
		}

	}
	
	public String getAlarmInt(int iData, String alarmStatus) 
	{
		return getAlarm(iData+"", alarmStatus);
	}

	public String getAlarmHMS(int iTime, String alarmStatus) 
	{
		return getAlarm(dtl.getHMSduration(iTime), alarmStatus);
	}
	
	/**
	 * The string goes through U.cfloat and is shown with exactly one decimal digit.
	 */
	public String getAlarmFloat(String stData, String alarmStatus) 
	{
		return getAlarm(formattaNumero(U.cfloat(stData), 1), alarmStatus);
	}


	/**
	 * An empty input returns "" before any parsing, so the time-only output needs a full
	 * "yyyy-MM-dd HH:mm:ss" value.
	 */
	public String getOraCorrente(String dbSystem)
	{
		if (dbSystem.length() == 0) {
			return "";
		}

		Date dCurr = U.stringToDate(dbSystem, "yyyy-MM-dd HH:mm:ss");

		return U.gtData("HH:mm:ss", dCurr);
	}

	public String getNow()
	{
		return U.gtData("HH:mm:ss", new Date());
	}

	/**
	 * Ritorna prefisso, dato e postfisso, oppure una stringa vuota se il dato è vuoto.
	 */
	public String printEntry(String stPrefix, String stData, String stPostfix) {
		if (stData.length() > 0) {
			return stPrefix + stData + stPostfix;
		} else {
			return "";
		}

	}

	/**
	 * "on" also shows the time taken from the when argument. Any code not listed comes back as
	 * itself followed by " (???)".
	 */
	public String decodeStatus(String _st, String when) {
		String st = "";
		if (_st.equalsIgnoreCase("on")) {
			st = "Logged on at " + getOraCorrente(when);
		} else if (_st.equalsIgnoreCase("off")) {
			st = "Logged off";
		} else if (_st.equalsIgnoreCase("pau")) {
			st = "Paused";
		} else if (_st.equalsIgnoreCase("unk")) {
			st = "Unknown";
		} else {
			st = _st + " (???)";
		}

		return st;
	}
	
	
	
	/**
	 * Formatta un numero con esattamente n cifre decimali.
	 * 
	 * @param myNumber
	 *            Valore
	 * @param n
	 *            Numero di cifre decimali
	 * @return il numero formattato
	 */
	public static final String formattaNumero(double myNumber, int n) {

		// Uses the default locale, so both the decimal separator and grouping depend on it. For
		// example, 2.5 with n=1 gives "2.5" in an English locale.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(n);
		nf.setMinimumFractionDigits(n);

		return nf.format(myNumber);
	}

	/**
	 * Ritorna le celle con l'etichetta e i valori, evidenziati secondo lo
	 * stato di allarme; lo stato "h" nasconde il valore.
	 * 
	 */
	public String printEntry(String label, String iQueue, String ilq,
			String iAgent, String ila) {

		// Status "h" hides a value. Only when both values are hidden is the whole entry, label
		// included, left out.
		if (ilq.equalsIgnoreCase("h") && ila.equalsIgnoreCase("h")) {
			// Non voglio visualizzarlo affatto, in quanto entrambi nascosti e
			// non voglio far casino
			return "";
		}

		// A new buffer is used on every call, so no text from an earlier call to this method or to
		// innerRender carries over.
		sb = new StringBuffer();

		if (!this.disableTableDecorator) {
			sb.append("<td class=\"itt\">");
		}
		
		sb.append(label);

		if (!this.disableTableDecorator) {
			sb.append("</td>");
			sb.append("<td class=\"itd\">");
		}

		// The agent value is written before the queue value, and the queue value gets a " Q:"
		// prefix.
		if (!ila.equalsIgnoreCase("h")) {
			sb.append(getAlarm(iAgent, ila));
		}

		if (!ilq.equalsIgnoreCase("h")) {
			sb.append(getAlarm(" Q:" + iQueue, ilq));
		}

		if (!this.disableTableDecorator) {
			sb.append("</td>");
		}

		return sb.toString();
	}

	public String printEntry(String label, int iQueue, String ilq, int iAgent,
			String ila) {
		return printEntry(label, "" + iQueue, ilq, "" + iAgent, ila);

	}

	/**
	 * For example, "3.25" is formatted to one decimal digit before it reaches printEntry.
	 */
	public String printEntryFloat(String label, String iQueue, String ilq,
			String iAgent, String ila) {
		return printEntry(label, formattaNumero(U.cfloat(iQueue), 1), ilq,
				formattaNumero(U.cfloat(iAgent), 1), ila);

	}
	
	public String printEntryPercent(String label, String iQueue, String ilq,
			String iAgent, String ila) {
		// The fraction is multiplied by 100 and shown with no decimals. For example, "0.256"
		// becomes 25.6 and shows as "26%".
		return printEntry(label, formattaNumero(U.cfloat(iQueue)*100, 0)+"%", ilq,
				formattaNumero(U.cfloat(iAgent)*100, 0)+"%", ila);

	}

	public String printEntryHMS(String label, int iQueue, String ilq,
			int iAgent, String ila) {
		return printEntry(label, dtl.getHMSduration(iQueue), ilq, dtl
				.getHMSduration(iAgent), ila);
	}


	/* ***************** EXTERN ELEMENTS ***************** */

	ArrayList innerValues = new ArrayList();
	/**
	 * Shared working buffer that printEntry and innerRender both replace at the start of each
	 * call.
	 */
	StringBuffer sb = new StringBuffer();


	/**
	 * Pulisce l'array interno
	 */
	public void resetInnerElements() {
		innerValues = new ArrayList();
	}

	/**
	 * Adds value
	 */
	public void addV(String stString) {
		// Empty strings are dropped, so a hidden entry from printEntry adds no cell and does not
		// upset the pairing.
		if (stString.length() > 0) {
			innerValues.add(stString);
		}
	}

	/**
	 * Renders interal values
	 */
	public String innerRender() {

		sb = new StringBuffer();

		// An odd count is padded with one pair of empty cells, and this changes innerValues
		// itself. For example, three values become four, which render as two rows.
		if( (innerValues.size() % 2) != 0) {
			this.addV("<td></td><td></td>");
		}
		
		// Each row joins the values at 2f and 2f+1 in the order they were added.
		for (int f = 0; f < innerValues.size()/2; f++) {
			
			sb.append("<tr>").append((String) innerValues.get(2*f)).append((String) innerValues.get(2*f+1)).append("</tr>\n");
		}

		return sb.toString();
	}

}
