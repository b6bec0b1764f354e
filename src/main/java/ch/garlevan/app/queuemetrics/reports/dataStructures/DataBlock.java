package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.tpf.presentation.html.JsTable;

import java.io.Serializable;

/**
 * The data of one data block view, as a table for the browser.
 */
public class DataBlock implements Serializable {

	private String dataBlockViewId = "";
	private JsTable table = null;

	public DataBlock() {
	}

	public String getDataBlockViewId() {
		return dataBlockViewId;
	}

	public void setDataBlockViewId(String dataBlockViewId) {
		this.dataBlockViewId = dataBlockViewId;
	}

	public JsTable getTable() {
		return table;
	}

	public void setTable(JsTable table) {
		this.table = table;
	}
}
