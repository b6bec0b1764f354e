package ch.garlevan.app.queuemetrics.reports.dataStructures;

import java.io.Serializable;

/**
 * A saved report (table qm_reports): its title, keys, public flag and query. Its pages and
 * data block views are kept apart (ReportsStorage.ManyReports).
 * A report id that reads as a number up to 0 (e.g. a temporary id like "T01") is a new report.
 */
public class Report implements Serializable {

	private String reportId = "";
	private String title = "";
	private String subtitle = "";
	private String visibilityKey = "";
	private String editingKey = "";
	private Query query = null;
	private boolean isPublic = false;

	public Report() {
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getVisibilityKey() {
		return visibilityKey;
	}

	public void setVisibilityKey(String visibilityKey) {
		this.visibilityKey = visibilityKey;
	}

	public String getEditingKey() {
		return editingKey;
	}

	public void setEditingKey(String editingKey) {
		this.editingKey = editingKey;
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
}
