/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.st.STableFilteringRecipe,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html.st;

import java.io.Serializable;
import java.util.List;

/**
 * What SmartTable.renderJsTable keeps of a table: one page (pageSelected 0-based, pageSize rows;
 * pageSize 0 or less = every row), the order (sortBy = a column id, "" or null = as it is) and
 * the columns (columnIds in that order; null = all). The defaults keep everything.
 */
public class STableFilteringRecipe implements Serializable {

	private static final long serialVersionUID = 1L;

	public int pageSelected = 0;
	public int pageSize = 0;
	public String sortBy = "";
	public boolean sortAsc = true;
	public List<String> columnIds = null;

	public STableFilteringRecipe() {
	}
}
