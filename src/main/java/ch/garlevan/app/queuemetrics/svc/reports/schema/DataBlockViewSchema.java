package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A data block view in a portable report schema (see ReportSchema): what a DataBlockView holds,
 * with ids that only link it to its page within the schema. A schema holds no deleted views, so
 * the flag is not part of it.
 */
public class DataBlockViewSchema extends DataBlockView {

	@JsonIgnore
	@Override
	public boolean isDeleted() {
		return super.isDeleted();
	}
}
