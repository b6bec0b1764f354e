package ch.garlevan.app.queuemetrics.reports.filters.parser;

/**
 * The prefix filter language of report queries, e.g.
 * {@code ( and  (CODA_F_agenteFiltro "agent/101") ) }: a group is an operator followed by terms in
 * brackets, a term is a filter name followed by its value as one token.
 */
public class FilterParser {

	/**
	 * A value as one token: in double quotes, with backslashes and double quotes escaped by a
	 * backslash, so blanks and brackets in it stay part of the value.
	 */
	public static String encodeStringToken(String value) {
		String v = (value == null) ? "" : value;
		return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
