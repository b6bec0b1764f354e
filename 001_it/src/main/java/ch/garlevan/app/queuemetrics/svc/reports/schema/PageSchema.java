package ch.garlevan.app.queuemetrics.svc.reports.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page in a portable report schema (see ReportSchema), with its data block views.
 */
public class PageSchema implements Serializable {

	public List<DataBlockViewSchema> dataBlockViews = new ArrayList<>();
	private String pageId = "";
	private String reportId = "";
	private String title = "";
	private String shortTitle = "";
	private String visibilityKey = "";
	private String parameters = "";
	private int index = 0;
	private int sortOrder = 0;
	private boolean deleted = false;

	public PageSchema() {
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

	public List<DataBlockViewSchema> getDataBlockViews() {
		return dataBlockViews;
	}

	public void setDataBlockViews(List<DataBlockViewSchema> dataBlockViews) {
		this.dataBlockViews = dataBlockViews;
	}
}
