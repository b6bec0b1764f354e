package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;

import java.io.Serializable;

/**
 * A data block view in a portable report schema (see ReportSchema): what a DataBlockView holds,
 * with ids that only link it to its page within the schema.
 */
public class DataBlockViewSchema implements Serializable {

	private String dataBlockViewId = "";
	private String pageId = "";
	private String title = "";
	private String subtitle = "";
	private String shortCode = "";
	private String doName = "";
	private String dispatchName = "";
	private String parameters = "";
	private Query query = null;
	private String visibilityKey = "";
	private String sortBy = "";
	private int pagePosition = 0;
	private int recordsPerPage = 0;
	private int sortOrder = 0;
	private boolean asc = true;
	private ReactGraphRecipe reactGraphRecipe = null;
	private String groupingRecipe = "";
	private String columns = "";

	public DataBlockViewSchema() {
	}

	public String getDataBlockViewId() {
		return dataBlockViewId;
	}

	public void setDataBlockViewId(String dataBlockViewId) {
		this.dataBlockViewId = dataBlockViewId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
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

	public String getShortCode() {
		return shortCode;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public String getDoName() {
		return doName;
	}

	public void setDoName(String doName) {
		this.doName = doName;
	}

	public String getDispatchName() {
		return dispatchName;
	}

	public void setDispatchName(String dispatchName) {
		this.dispatchName = dispatchName;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public String getVisibilityKey() {
		return visibilityKey;
	}

	public void setVisibilityKey(String visibilityKey) {
		this.visibilityKey = visibilityKey;
	}

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public int getPagePosition() {
		return pagePosition;
	}

	public void setPagePosition(int pagePosition) {
		this.pagePosition = pagePosition;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	public ReactGraphRecipe getReactGraphRecipe() {
		return reactGraphRecipe;
	}

	public void setReactGraphRecipe(ReactGraphRecipe reactGraphRecipe) {
		this.reactGraphRecipe = reactGraphRecipe;
	}

	public String getGroupingRecipe() {
		return groupingRecipe;
	}

	public void setGroupingRecipe(String groupingRecipe) {
		this.groupingRecipe = groupingRecipe;
	}

	public String getColumns() {
		return columns;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}
}
