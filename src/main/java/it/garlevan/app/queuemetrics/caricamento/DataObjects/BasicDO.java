package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;

/**
 * A data object: it turns what an analysis left in the context into the named tables a page or a
 * report block shows (dispatch), each a SmartTable with its columns and decorators.
 */
public class BasicDO {

	/** The verb that exports a table of a data object (see exportButtons). */
	public static final String EXPORT_VERB = "qm_do_export";

	protected LContext oC = null;
	protected LDecoder oDec = null;
	protected LUser oU = null;
	protected LProperties oP = null;
	protected String webApp = "";
	protected SearchQuery query = null;
	protected Connection conn = null;

	public void init(LContext oC, LDecoder oDec, LUser oU, LProperties oP, String webApp, SearchQuery query, Connection conn) {
		this.oC = oC;
		this.oDec = oDec;
		this.oU = oU;
		this.oP = oP;
		this.webApp = webApp;
		this.query = query;
		this.conn = conn;
	}

	/** Set-up from a page: the data is in the context, no database is used. */
	public void initJsp(LContext oC, LDecoder oDec, LUser oU, LProperties oP, String webApp) {
		init(oC, oDec, oU, oP, webApp, null, null);
	}

	/**
	 * The table of that name; params are name=value lines some tables read. An unknown name is an
	 * error.
	 */
	public SmartTable dispatch(String tableName, String params) throws TechException {
		throw new TechException("Unknown table " + tableName + " in " + getClass().getSimpleName());
	}

	/** Whether the user may close calls left open in the realtime view (key RT_CLOSECALL). */
	public static boolean possoChiudereChiamate(LUser u, LContext c) {
		return u != null && u.hasKey("RT_CLOSECALL");
	}

	/**
	 * The buttons that export a table of this data object (by its name doName) as CSV or XML:
	 * links to the export verb.
	 */
	public String exportButtons(LDecoder dec, String doName, String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("<div class='qm-export-buttons'>");
		sb.append(exportLink(dec, doName, tableName, "csv", IconLib.I_EXPORT_CSV, "exp_csv"));
		sb.append(" ");
		sb.append(exportLink(dec, doName, tableName, "xml", IconLib.I_EXPORT_XML, "exp_xml"));
		sb.append("</div>\n");
		return sb.toString();
	}

	private String exportLink(LDecoder dec, String doName, String tableName, String format, String icon, String label) {
		String href = Str.str(webApp, "/", EXPORT_VERB, ".do?DO_name=", Str.urlencode(doName), "&amp;DO_table=",
				Str.urlencode(tableName), "&amp;DO_format=", format);
		return "<a class='qm-export-" + format + "' href=\"" + href + "\">" + IconLib.imgIcon(icon, dec.k(label)) + " "
				+ Str.safeHtml(dec.k(label)) + "</a>";
	}
}
