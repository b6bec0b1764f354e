/*
 * A plain serializable bean of one report page: every String field starts empty, the ints at 0 and
 * deleted at false, and each setter stores its argument unchecked.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import java.io.Serializable;

/**
 * A page of a report (table qm_report_pages). reportId links it to its report; a new page may
 * carry the temporary id of a new report.
 */
public class Page implements Serializable {

	/**
	 * Empty until setPageId is called.
	 */
	private String pageId = "";
	/**
	 * Empty by default, not null, so a page whose report is unset reads as an empty string.
	 */
	private String reportId = "";
	private String title = "";
	private String shortTitle = "";
	private String visibilityKey = "";
	private String parameters = "";
	/**
	 * Both index and sortOrder default to 0, and nothing in this class keeps them related to each
	 * other.
	 */
	private int index = 0;
	private int sortOrder = 0;
	/**
	 * Only a flag: setting it leaves the other fields as they are.
	 */
	private boolean deleted = false;

	public Page() {
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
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

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getVisibilityKey() {
		return visibilityKey;
	}

	public void setVisibilityKey(String visibilityKey) {
		this.visibilityKey = visibilityKey;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
