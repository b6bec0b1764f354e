/*
 * A plain serializable bean: each field starts as an empty string, 0, true, false or null, and the
 * setters store whatever they get without checks. Two fields, dispatchName and reactGraphRecipe,
 * are public, so they can be read and written directly as well as through their accessors.
 * asDebugIdentifier is the only method that combines fields.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import java.io.Serializable;

/**
 * A data block view (table qm_report_blocks): one block of a report page, the data object
 * (doName) and dispatch that make its table, its parameters, paging and sort, titles, an own
 * query, and how it is charted (reactGraphRecipe), grouped and which columns it shows.
 * pageId links it to its page; a new view may carry the temporary id of a new page.
 */
public class DataBlockView implements Serializable {

	/**
	 * Empty by default. As a public field it can be set without setDispatchName, and
	 * asDebugIdentifier reads it directly.
	 */
	public String dispatchName = "";
	/**
	 * Null until a recipe is set, so readers of getReactGraphRecipe must expect null.
	 */
	public ReactGraphRecipe reactGraphRecipe = null;
	/**
	 * Empty string by default rather than null, as is every String field here.
	 */
	private String dataBlockViewId = "";
	private String pageId = "";
	private String doName = "";
	private String parameters = "";
	private int pagePosition = 0;
	/**
	 * 0 by default; the setter accepts any int, including zero or negative values.
	 */
	private int recordsPerPage = 0;
	private String sortBy = "";
	/**
	 * True by default, so a view sorts ascending unless setAsc(false) is called.
	 */
	private boolean asc = true;
	private String title = "";
	private String subtitle = "";
	private String shortCode = "";
	/**
	 * Null until set, unlike the String fields, which start empty.
	 */
	private Query query = null;
	private String visibilityKey = "";
	private int sortOrder = 0;
	/**
	 * Only a flag: setting it changes nothing else in the object.
	 */
	private boolean deleted = false;
	private String groupingRecipe = "";
	private String columns = "";

	public DataBlockView() {
	}

	public String getDispatchName() {
		return dispatchName;
	}

	public void setDispatchName(String dispatchName) {
		this.dispatchName = dispatchName;
	}

	public ReactGraphRecipe getReactGraphRecipe() {
		return reactGraphRecipe;
	}

	public void setReactGraphRecipe(ReactGraphRecipe reactGraphRecipe) {
		this.reactGraphRecipe = reactGraphRecipe;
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

	public String getDoName() {
		return doName;
	}

	public void setDoName(String doName) {
		this.doName = doName;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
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

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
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

	/** A short text naming the view in logs. */
	public String asDebugIdentifier() {
		// String concatenation turns a null part into the text null. For example, id 12, doName
		// DO_X and dispatchName run give 12:DO_X.run, and a new view with defaults gives :.
		return dataBlockViewId + ":" + doName + "." + dispatchName;
	}
}
