/* Stand-in for the TPF framework class it.garlevan.tpf.transaction.db.PagedQuery,
   written from its callers in this project. */
package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT read one page at a time: "SELECT fields body sort LIMIT size OFFSET ...".
 * The body starts with FROM and may hold WHERE / GROUP BY; the sort is an ORDER BY clause.
 * The table getData returns carries the query and its page (page 1-based, total pages), so
 * setNextPageFromLTable / setPreviousPageFromLTable rebuild the query from it. Values in the body
 * are '?' parameters (setParams), kept in the table too.
 */
public class PagedQuery {

	static final String M_FIELDS = "pq.fields";
	static final String M_BODY = "pq.body";
	static final String M_SORT = "pq.sort";
	static final String M_DES = "pq.des";
	static final String M_PAGESIZE = "pq.pageSize";
	static final String M_TOTROWS = "pq.totalRows";
	static final String M_NPARAMS = "pq.nParams";

	private String fields = "";
	private String body = "";
	private String sort = "";
	private String queryDes = "";
	private int page = 1;
	private int pageSize = 0;
	private List<String> params = new ArrayList<>();

	public PagedQuery() {
	}

	public PagedQuery(String queryDes, String fields, String body, String sort, int pageSize) {
		this.queryDes = queryDes;
		this.fields = fields;
		this.body = body;
		this.sort = sort;
		this.pageSize = pageSize;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/** The values of the body's '?' parameters, in order. */
	public void setParams(List<String> params) {
		this.params = new ArrayList<>(params);
	}

	public void setQueryDes(String queryDes) {
		this.queryDes = queryDes;
	}

	/** The page to read, 1-based. */
	public void setPage(int page) {
		this.page = page;
	}

	/** Rows a page; 0 or less reads every row as one page. */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Takes the query of a table an earlier getData returned, and its next page. */
	public void setNextPageFromLTable(LTable lt) throws TechException {
		setFromLTable(lt, 1);
	}

	/** Takes the query of a table an earlier getData returned, and its previous page. */
	public void setPreviousPageFromLTable(LTable lt) throws TechException {
		setFromLTable(lt, -1);
	}

	/** Takes the query of a table an earlier getData returned, moving by delta pages. */
	public void setPageFromLTable(LTable lt, int delta) throws TechException {
		setFromLTable(lt, delta);
	}

	private void setFromLTable(LTable lt, int delta) throws TechException {
		if (lt.getMeta(M_FIELDS).isEmpty()) {
			throw new TechException("PagedQuery: the table holds no query to page on");
		}
		fields = lt.getMeta(M_FIELDS);
		body = lt.getMeta(M_BODY);
		sort = lt.getMeta(M_SORT);
		queryDes = lt.getMeta(M_DES);
		pageSize = parseInt(lt.getMeta(M_PAGESIZE));
		params = new ArrayList<>();
		for (int i = 0; i < parseInt(lt.getMeta(M_NPARAMS)); i++) {
			params.add(lt.getMeta(M_NPARAMS + "." + i));
		}
		page = lt.getPaginaCorrenteQuery() + delta;
	}

	/**
	 * Runs the query for the page set; a page past either end reads the first or last page.
	 * Column names are the labels the query gives.
	 */
	public LTable getData(Connection conn) throws TechException {
		int totRows = count(conn);
		int nPages = 1;
		if (pageSize > 0 && totRows > 0) {
			nPages = (totRows + pageSize - 1) / pageSize;
		}
		int p = Math.max(1, Math.min(page, nPages));

		String sql = "SELECT " + fields + " " + body + " " + sort;
		if (pageSize > 0) {
			sql += " LIMIT ? OFFSET ?";
		}
		LTitledTable lt = new LTitledTable();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			int n = bind(ps);
			if (pageSize > 0) {
				ps.setInt(n + 1, pageSize);
				ps.setInt(n + 2, (p - 1) * pageSize);
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				int nc = md.getColumnCount();
				ArrayList<String> names = new ArrayList<>();
				for (int c = 1; c <= nc; c++) {
					names.add(md.getColumnLabel(c));
				}
				lt.setColumnNames(names);
				int r = 0;
				while (rs.next()) {
					for (int c = 1; c <= nc; c++) {
						String v = rs.getString(c);
						lt.putS(r, c - 1, (v == null) ? "" : v);
					}
					r++;
				}
			}
		} catch (SQLException e) {
			throw new TechException("PagedQuery: " + e.getMessage() + " - " + sql, e);
		}

		page = p;
		lt.setPaginaCorrenteQuery(p);
		lt.setNPagineTotaliQuery(nPages);
		lt.putMeta(M_FIELDS, fields);
		lt.putMeta(M_BODY, body);
		lt.putMeta(M_SORT, sort);
		lt.putMeta(M_DES, queryDes);
		lt.putMeta(M_PAGESIZE, Integer.toString(pageSize));
		lt.putMeta(M_TOTROWS, Integer.toString(totRows));
		lt.putMeta(M_NPARAMS, Integer.toString(params.size()));
		for (int i = 0; i < params.size(); i++) {
			lt.putMeta(M_NPARAMS + "." + i, params.get(i));
		}
		return lt;
	}

	/** Binds the body's parameters; gives how many. */
	private int bind(PreparedStatement ps) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			ps.setString(i + 1, params.get(i));
		}
		return params.size();
	}

	/** How many rows the whole query gives. */
	private int count(Connection conn) throws TechException {
		String sql = "SELECT COUNT(*) FROM ( SELECT 1 " + body + " ) AS pq_count";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new TechException("PagedQuery: " + e.getMessage() + " - " + sql, e);
		}
	}

	/** Copies the query and page data of one table onto another. */
	static void copyPageData(LTable from, LTable to) {
		for (String k : new String[] { M_FIELDS, M_BODY, M_SORT, M_DES, M_PAGESIZE, M_TOTROWS, M_NPARAMS }) {
			to.putMeta(k, from.getMeta(k));
		}
		for (int i = 0; i < parseInt(from.getMeta(M_NPARAMS)); i++) {
			to.putMeta(M_NPARAMS + "." + i, from.getMeta(M_NPARAMS + "." + i));
		}
		to.setPaginaCorrenteQuery(from.getPaginaCorrenteQuery());
		to.setNPagineTotaliQuery(from.getNPagineTotaliQuery());
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
