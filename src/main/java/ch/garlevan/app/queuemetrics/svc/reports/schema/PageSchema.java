package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in a portable report schema (see ReportSchema): a Page with its data block views.
 */
public class PageSchema extends Page {

	public List<DataBlockViewSchema> dataBlockViews = new ArrayList<>();

	public List<DataBlockViewSchema> getDataBlockViews() {
		return dataBlockViews;
	}

	public void setDataBlockViews(List<DataBlockViewSchema> dataBlockViews) {
		this.dataBlockViews = dataBlockViews;
	}
}
