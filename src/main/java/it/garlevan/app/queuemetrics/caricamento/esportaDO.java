/*
 * Turns one table of a data object into a CSV or XML download for a logged-on user. It reads the
 * session's context, decoder and user, builds the named data object through DOFactory, initialises
 * it with them and dispatches the requested table. The SmartTable is then rendered to a JsTable to
 * get plain row values by column id. The whole text is built in memory and left in the context,
 * with a content type and a file name, for the download view.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Exports a table of a data object (the export buttons of BasicDO): DO_name, DO_table and
 * DO_format (csv or xml). The table is built from the context as the page built it, and its
 * values (not the decorated cells; columns without a title are left out) go to EXPORT_content,
 * with EXPORT_contentType and EXPORT_filename, for the download view.
 */
public class esportaDO implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn)
			throws UserException, OptiLockException, TechException {
		HttpSession oS = oRequest.getSession();
		LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder) oS.getAttribute("TPF_DECODER");
		LUser oU = (LUser) oS.getAttribute("TPF_USER");
		// A missing or logged-off user stops here with NOAUTH as destination, before any data
		// object is built.
		if (oU == null || !oU.userLoggedOn()) {
			oC.putS("SYS_DESTINAZIONE", "NOAUTH");
			throw new UserException("Please log on first");
		}
		String table = oC.getS("DO_table");
		// Any format other than xml, in any case, gives CSV.
		boolean xml = oC.getS("DO_format").equalsIgnoreCase("xml");

		BasicDO dObj = DOFactory.buildDO(oC.getS("DO_name"));
		dObj.init(oC, oDec, oU, FA.props(oServlet), Web.getWebApp(oRequest), null, oConn);
		SmartTable st = dObj.dispatch(table, "");
		// A JsTable holds raw values keyed by column id rather than decorated HTML cells, so the
		// export carries no markup.
		JsTable jt = st.renderJsTable(new STableFilteringRecipe(), false);

		StringBuilder sb = new StringBuilder();
		if (xml) {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<table name=\"").append(xmlEsc(table)).append("\">\n");
			for (Map<String, String> row : jt.data) {
				sb.append("  <row>");
				for (JsTable.Col c : jt.cols) {
					if (c.title.isEmpty()) continue;
					sb.append("<col id=\"").append(xmlEsc(c.id)).append("\">").append(xmlEsc(nn(row.get(c.id)))).append("</col>");
				}
				sb.append("</row>\n");
			}
			sb.append("</table>\n");
		} else {
			boolean first = true;
			for (JsTable.Col c : jt.cols) {
				// Untitled columns are skipped in the header and in every row by the same test, so
				// headers and values stay aligned.
				if (c.title.isEmpty()) continue;
				sb.append(first ? "" : ",").append(csv(c.title));
				first = false;
			}
			// Each CSV line, header included, ends with CRLF.
			sb.append("\r\n");
			for (Map<String, String> row : jt.data) {
				first = true;
				for (JsTable.Col c : jt.cols) {
					if (c.title.isEmpty()) continue;
					sb.append(first ? "" : ",").append(csv(nn(row.get(c.id))));
					first = false;
				}
				sb.append("\r\n");
			}
		}
		oC.putS("EXPORT_content", sb.toString());
		oC.putS("EXPORT_contentType", xml ? "text/xml" : "text/csv");
		// Only letters, digits and underscore stay in the file name: table "Rt Live-Calls" gives
		// "RtLiveCalls.csv".
		oC.putS("EXPORT_filename", table.replaceAll("[^A-Za-z0-9_]", "") + (xml ? ".xml" : ".csv"));
	}

	private static String nn(String s) {
		// Missing row values become empty fields rather than the text null.
		return (s == null) ? "" : s;
	}

	private static String csv(String s) {
		// A field is quoted only when it holds a comma, quote or line break, and inner quotes are
		// doubled: a"b becomes "a""b".
		if (s.contains(",") || s.contains("\"") || s.contains("\n") || s.contains("\r")) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}

	private static String xmlEsc(String s) {
		// The ampersand goes first so the entities added after it are not escaped again.
		// Apostrophes are not replaced, and attributes here use double quotes.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
