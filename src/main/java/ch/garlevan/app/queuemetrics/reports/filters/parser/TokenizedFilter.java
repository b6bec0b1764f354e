package ch.garlevan.app.queuemetrics.reports.filters.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter of the prefix filter language (see FilterParser) built as a list of tokens: an
 * operator ("and", "or") followed by its terms, or, for a single term, a filter name and its
 * value. toString gives its filter code, e.g.
 * {@code ( and ( or (CODA_F_agenteFiltro "agent/101") (CODA_F_agenteFiltro "agent/102") ) ) }.
 */
public class TokenizedFilter {

	private final List<Object> tokens = new ArrayList<>();

	public TokenizedFilter() {
	}

	/** An AND group, to which terms are added. */
	public static TokenizedFilter And() {
		TokenizedFilter t = new TokenizedFilter();
		t.add("and");
		return t;
	}

	/** A single term: the filter name and its value. */
	public static TokenizedFilter build(String field, String value) {
		TokenizedFilter t = new TokenizedFilter();
		t.add(field);
		t.add(FilterParser.encodeStringToken(value));
		return t;
	}

	public TokenizedFilter add(TokenizedFilter term) {
		tokens.add(term);
		return this;
	}

	public TokenizedFilter add(String token) {
		tokens.add(token);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (Object t : tokens) {
			sb.append(' ').append(t);
		}
		return sb.append(" )").toString();
	}
}
