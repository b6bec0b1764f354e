/*
 * Loads and saves reports with their pages and data block views over one JDBC connection, for one
 * user whose id and keys decide what is seen and edited. loadReports reads the report rows and
 * filters them in Java; fetchCompleteReportById adds one report's pages and, page by page, their
 * views, and toQuery turns parameter text into Query objects. intelligentCommit writes all three
 * levels in one transaction, mapping temporary ids to generated ones so that each child points at
 * the real row of its parent.
 */
package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes saved reports: the report (qm_reports, its query as parameter text), its pages
 * (qm_report_pages) and their data block views (qm_report_blocks, with the chart recipe as JSON).
 * A user sees a report when it is not deleted, is public or was created by the user, and its
 * visibility key is one the user holds.
 */
public class ReportsStorage {

	/**
	 * Used by every query; intelligentCommit switches off its auto-commit and restores the earlier
	 * mode when it ends.
	 */
	private final Connection conn;
	private final LUser user;
	/**
	 * Only used to turn parameter text into a Query.
	 */
	private final LProperties props;
	private final LContext ctx;

	private ReportsStorage(Connection conn, LUser user, LProperties props, LContext ctx) {
		this.conn = conn;
		this.user = user;
		this.props = props;
		this.ctx = ctx;
	}

	public static ReportsStorage build(Connection conn, LUser user, LProperties props, LContext ctx) {
		return new ReportsStorage(conn, user, props, ctx);
	}

	/** One or more reports with their pages and data block views. */
	public static class ManyReports {
		public List<Report> reports = new ArrayList<>();
		public List<Page> pages = new ArrayList<>();
		public List<DataBlockView> dataBlockViews = new ArrayList<>();
	}

	/**
	 * loadReports reads these columns by position, 1 to 8: e.g. 4 is visibility_key, 7 is_public
	 * and 8 the creator's user id.
	 */
	private static final String REPORT_COLS = "item_id, title, subtitle, visibility_key, editing_key, parameters, is_public, sys_user_creazione";

	/** The reports this user sees, by title. */
	public List<Report> loadAllReportsForThisUser() throws TechException {
		// The SQL only drops deleted rows; loadReports then filters every row for visibility.
		return loadReports("SELECT " + REPORT_COLS + " FROM qm_reports WHERE is_deleted = 0 ORDER BY title, item_id");
	}

	/** The report with this id, when this user sees it (an empty list otherwise). */
	public List<Report> loadReportById(int reportId) throws TechException {
		return loadReports("SELECT " + REPORT_COLS + " FROM qm_reports WHERE is_deleted = 0 AND item_id = ?", reportId);
	}

	/** The report, with its pages and their data block views in their order; deleted ones left out. */
	public ManyReports fetchCompleteReportById(int reportId) throws TechException {
		ManyReports m = new ManyReports();
		m.reports = loadReportById(reportId);
		// A report that is missing, deleted or hidden from this user ends here, so no page of it
		// is read.
		if (m.reports.size() != 1) {
			throw new TechException("Report #" + reportId + " not found");
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT page_id, report_id, title, short_title, visibility_key, parameters, page_index, sort_order "
				+ "FROM qm_report_pages WHERE report_id = ? AND is_deleted = 0 ORDER BY sort_order, page_index, page_id")) {
			ps.setInt(1, reportId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Page p = new Page();
					p.setPageId(rs.getString(1));
					p.setReportId(rs.getString(2));
					p.setTitle(rs.getString(3));
					p.setShortTitle(rs.getString(4));
					p.setVisibilityKey(rs.getString(5));
					// A null parameters column becomes ""; the other text columns are set as read,
					// nulls included.
					p.setParameters(nn(rs.getString(6)));
					p.setIndex(rs.getInt(7));
					p.setSortOrder(rs.getInt(8));
					m.pages.add(p);
				}
			}
			// Views are read after the page cursor is closed, one query per page, and appended in
			// page order.
			for (Page p : m.pages) {
				m.dataBlockViews.addAll(loadViews(U.cint(p.getPageId())));
			}
		} catch (SQLException e) {
			throw new TechException("Cannot load report #" + reportId + ": " + e.getMessage(), e);
		}
		return m;
	}

	private List<DataBlockView> loadViews(int pageId) throws SQLException, TechException {
		List<DataBlockView> out = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT block_id, page_id, do_name, dispatch_name, parameters, page_position, records_per_page, "
				+ "sort_by, sort_asc, title, subtitle, short_code, query_params, visibility_key, sort_order, "
				+ "graph_recipe, grouping_recipe, columns_recipe "
				+ "FROM qm_report_blocks WHERE page_id = ? AND is_deleted = 0 ORDER BY sort_order, block_id")) {
			ps.setInt(1, pageId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					DataBlockView v = new DataBlockView();
					v.setDataBlockViewId(rs.getString(1));
					v.setPageId(rs.getString(2));
					v.setDoName(rs.getString(3));
					v.setDispatchName(rs.getString(4));
					v.setParameters(nn(rs.getString(5)));
					v.setPagePosition(rs.getInt(6));
					v.setRecordsPerPage(rs.getInt(7));
					v.setSortBy(rs.getString(8));
					// Only the value 1 reads as ascending; 0 or any other number reads as not
					// ascending.
					v.setAsc(rs.getInt(9) == 1);
					v.setTitle(rs.getString(10));
					v.setSubtitle(rs.getString(11));
					v.setShortCode(rs.getString(12));
					v.setQuery(toQuery(rs.getString(13)));
					v.setVisibilityKey(rs.getString(14));
					v.setSortOrder(rs.getInt(15));
					String graph = nn(rs.getString(16));
					// A null or empty recipe column gives a null recipe; otherwise the JSON must
					// parse as a ReactGraphRecipe, or the TechException ends the whole load.
					v.setReactGraphRecipe(graph.isEmpty() ? null : GarlevanJsonSerializer.fromJson(graph, ReactGraphRecipe.class));
					v.setGroupingRecipe(nn(rs.getString(17)));
					v.setColumns(nn(rs.getString(18)));
					out.add(v);
				}
			}
		}
		return out;
	}

	private List<Report> loadReports(String sql, Object... args) throws TechException {
		List<Report> out = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// setObject lets one helper take any argument list; loadReportById binds its int
				// id this way.
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A row is kept when it is public (is_public = 1) or was created by this user,
					// and the user holds its visibility_key; e.g. a private report of user 7 is
					// seen only by user 7, and only when that user holds its key.
					boolean isPublic = rs.getInt(7) == 1;
					boolean mine = rs.getString(8).equals(user.getUserId());
					if ((isPublic || mine) && user.hasKey(rs.getString(4))) {
						Report r = new Report();
						r.setReportId(rs.getString(1));
						r.setTitle(rs.getString(2));
						r.setSubtitle(rs.getString(3));
						r.setVisibilityKey(rs.getString(4));
						r.setEditingKey(rs.getString(5));
						r.setQuery(toQuery(rs.getString(6)));
						r.setPublic(isPublic);
						out.add(r);
					}
				}
			}
		} catch (SQLException e) {
			throw new TechException("Cannot load reports: " + e.getMessage(), e);
		}
		return out;
	}

	/**
	 * Writes the reports, then their pages, then the pages' data block views, in one transaction.
	 * An id that reads as a number up to 0 (a temporary id such as "T01", "P0" or "DBW0") is
	 * inserted, any other is updated; a page names its report, and a view its page, by real or
	 * temporary id. Afterwards every object carries its real ids. Updating a report needs its
	 * stored editing key.
	 */
	public void intelligentCommit(ManyReports m) throws TechException {
		// Map the id each object came with, temporary or real, to the id written, so that children
		// can be pointed at it.
		Map<String, String> reportIds = new HashMap<>();
		Map<String, String> pageIds = new HashMap<>();
		boolean autoCommit = true;
		try {
			// Saved to be restored in finally; if reading it fails, the default true is restored.
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			for (Report r : m.reports) {
				int id = U.cint(r.getReportId());
				// Only reports already stored are checked; a new one has no stored editing key
				// yet.
				if (id > 0) {
					checkEditingKey(id);
				}
				int real = commitRow("qm_reports", "item_id", id,
						Arrays.asList("title", "subtitle", "visibility_key", "editing_key", "parameters", "is_public", "is_deleted"),
						Arrays.asList(nn(r.getTitle()), nn(r.getSubtitle()), nn(r.getVisibilityKey()), nn(r.getEditingKey()),
								r.getQuery() == null ? "" : Query.buildParametersFromQuery(r.getQuery()), r.isPublic() ? 1 : 0, 0));
				// Keyed by the id before the write: a report sent as T01 and inserted as 42 maps
				// T01 to 42, and a page naming T01 is then stored with report_id 42.
				reportIds.put(r.getReportId(), Integer.toString(real));
				r.setReportId(Integer.toString(real));
			}
			for (Page p : m.pages) {
				// An id not among this call's reports is kept as it is, so a page can be added to
				// a stored report without sending that report.
				String reportId = reportIds.getOrDefault(p.getReportId(), p.getReportId());
				int real = commitRow("qm_report_pages", "page_id", U.cint(p.getPageId()),
						Arrays.asList("report_id", "title", "short_title", "visibility_key", "parameters", "page_index", "sort_order", "is_deleted"),
						Arrays.asList(U.cint(reportId), nn(p.getTitle()), nn(p.getShortTitle()), nn(p.getVisibilityKey()),
								nn(p.getParameters()), p.getIndex(), p.getSortOrder(), p.isDeleted() ? 1 : 0));
				// Pages are written before views so this map is complete when the views look up
				// their page ids.
				pageIds.put(p.getPageId(), Integer.toString(real));
				p.setPageId(Integer.toString(real));
				p.setReportId(reportId);
			}
			for (DataBlockView v : m.dataBlockViews) {
				String pageId = pageIds.getOrDefault(v.getPageId(), v.getPageId());
				int real = commitRow("qm_report_blocks", "block_id", U.cint(v.getDataBlockViewId()),
						Arrays.asList("page_id", "do_name", "dispatch_name", "parameters", "page_position", "records_per_page",
								"sort_by", "sort_asc", "title", "subtitle", "short_code", "query_params", "visibility_key",
								"sort_order", "is_deleted", "graph_recipe", "grouping_recipe", "columns_recipe"),
						Arrays.asList(U.cint(pageId), nn(v.getDoName()), nn(v.getDispatchName()), nn(v.getParameters()),
								v.getPagePosition(), v.getRecordsPerPage(), nn(v.getSortBy()), v.isAsc() ? 1 : 0,
								nn(v.getTitle()), nn(v.getSubtitle()), nn(v.getShortCode()),
								v.getQuery() == null ? "" : Query.buildParametersFromQuery(v.getQuery()), nn(v.getVisibilityKey()),
								v.getSortOrder(), v.isDeleted() ? 1 : 0,
								v.getReactGraphRecipe() == null ? "" : GarlevanJsonSerializer.toJson(v.getReactGraphRecipe()),
								nn(v.getGroupingRecipe()), nn(v.getColumns())));
				v.setDataBlockViewId(Integer.toString(real));
				v.setPageId(pageId);
			}
			conn.commit();
		} catch (SQLException | TechException | RuntimeException e) {
			try {
				conn.rollback();
			} catch (SQLException e2) {
				// the first error is the one reported
			}
			// A TechException, such as the editing-key refusal, passes through unchanged; any
			// other error is wrapped.
			if (e instanceof TechException) {
				throw (TechException) e;
			}
			throw new TechException("Cannot save report: " + e, e);
		} finally {
			try {
				conn.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				// left as it is
			}
		}
	}

	private void checkEditingKey(int reportId) throws SQLException, TechException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT editing_key FROM qm_reports WHERE item_id = ?")) {
			ps.setInt(1, reportId);
			try (ResultSet rs = ps.executeQuery()) {
				// A report id with no row passes this check; the UPDATE in commitRow then changes
				// no row and fails.
				if (rs.next() && !user.hasKey(rs.getString(1))) {
					throw new TechException("Report #" + reportId + " cannot be edited by user #" + user.getUserId());
				}
			}
		}
	}

	/** Inserts (id up to 0) or updates one row with the audit columns; gives its id. */
	private int commitRow(String table, String keyCol, int id, List<String> cols, List<Object> vals) throws SQLException {
		StringBuilder sql = new StringBuilder();
		int userId = U.cint(user.getUserId());
		// An insert stores the creation time with NOW() and starts sys_optilock at 1; an update
		// stamps the modification time and adds 1 to sys_optilock.
		if (id <= 0) {
			sql.append("INSERT INTO ").append(table).append(" (").append(String.join(", ", cols))
					.append(", sys_dt_creazione, sys_user_creazione, sys_optilock) VALUES (");
			for (int i = 0; i < cols.size(); i++) {
				sql.append("?, ");
			}
			// One placeholder per column plus one for the creator: qm_reports' seven columns give
			// eight parameters.
			sql.append("NOW(), ?, 1)");
		} else {
			sql.append("UPDATE ").append(table).append(" SET ");
			for (String c : cols) {
				sql.append(c).append(" = ?, ");
			}
			sql.append("sys_dt_modifica = NOW(), sys_user_modifica = ?, sys_optilock = sys_optilock + 1 WHERE ")
					.append(keyCol).append(" = ?");
		}
		try (PreparedStatement ps = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
			// Bound in the same order for both shapes: values, then the user id, then for an
			// update the key; seven report columns give the user as parameter 8 and item_id as 9.
			int n = 1;
			for (Object v : vals) {
				ps.setObject(n++, v);
			}
			ps.setInt(n++, userId);
			if (id > 0) {
				ps.setInt(n, id);
				// No row changed means the id names no row; this is thrown as SQLException so that
				// intelligentCommit rolls back.
				if (ps.executeUpdate() == 0) {
					throw new SQLException(table + " " + keyCol + "=" + id + " not found");
				}
				return id;
			}
			ps.executeUpdate();
			// The first generated key of the insert is the new row's id, which intelligentCommit
			// hands on to the children.
			try (ResultSet rs = ps.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	private Query toQuery(String parameters) {
		String p = nn(parameters);
		// Null or empty parameter text gives no Query; otherwise the text is parsed with the
		// configuration properties.
		return p.isEmpty() ? null : Query.buildQueryFromParameters(p, props);
	}

	private static String nn(String s) {
		return (s == null) ? "" : s;
	}
}
