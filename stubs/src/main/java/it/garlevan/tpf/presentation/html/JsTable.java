/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.JsTable,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table sent as JSON (public fields, serialised by Jackson):
 * cols  the columns (id, title, CSS width);
 * data  the rows, each a map column id -> value;
 * fexc  cells shown otherwise than their value: "row:columnId" -> HTML of the cell;
 * recap a summary row, column id -> value;
 * finf  the page, order and size of the table it was cut from.
 */
public class JsTable implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<Col> cols = new ArrayList<>();
	public List<Map<String, String>> data = new ArrayList<>();
	public Map<String, String> fexc = new LinkedHashMap<>();
	public Map<String, String> recap = new LinkedHashMap<>();
	public FilterInfo finf = new FilterInfo();

	public JsTable() {
	}

	/** Sets a cell, adding the column (titled as its id) and the rows as needed. */
	public void putS(int row, String colName, String value) {
		addCol(colName, colName, "");
		while (data.size() <= row) {
			data.add(new LinkedHashMap<>());
		}
		data.get(row).put(colName, value);
	}

	/** Adds a column unless one with that id is there. */
	public void addCol(String id, String title, String width) {
		for (Col c : cols) {
			if (c.id.equals(id)) {
				return;
			}
		}
		cols.add(new Col(id, title, width));
	}

	public static class Col implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id = "";
		public String title = "";
		public String width = "";

		public Col() {
		}

		public Col(String id, String title, String width) {
			this.id = id;
			this.title = title;
			this.width = width;
		}
	}

	public static class FilterInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/** The page shown, 0-based. */
		public int pageSelected = 0;
		/** Rows a page; 0 = not paged. */
		public int pageSize = 0;
		public int nPages = 1;
		/** Rows of the whole table. */
		public int totalRows = 0;
		public String sortBy = "";
		public boolean sortAsc = true;
	}
}
