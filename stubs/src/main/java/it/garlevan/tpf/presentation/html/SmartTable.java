/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.SmartTable,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An LTable shown as a table: as HTML (render) or as a JsTable (renderJsTable).
 * Each column shows one column of the data, with an id, a title, a CSS width and optionally a
 * cell decorator that writes the whole cell; without one the value is shown escaped. With no
 * column added, every column of the data is shown (titled by its name in an LTitledTable, else
 * "#n", which is also its id). Decorators that are InternationalizedDecor get the decoder.
 */
public class SmartTable {

	protected LTable data;
	protected LDecoder dec;
	protected String tableClass = "";
	protected List<Column> columns = new ArrayList<>();

	public SmartTable(LTable data, LDecoder dec) {
		this.data = (data == null) ? new LTable() : data;
		this.dec = dec;
	}

	public SmartTable addColumn(String id, String title, int dataCol, String width) {
		return addColumn(id, title, dataCol, width, null);
	}

	public SmartTable addColumn(String id, String title, int dataCol, String width, TpfCellDecoratorInterface decor) {
		if (decor instanceof InternationalizedDecor) {
			((InternationalizedDecor) decor).setDecoder(dec);
		}
		columns.add(new Column(id, title, dataCol, width, decor));
		return this;
	}

	/** The CSS classes of the HTML table. */
	public SmartTable withTableClass(String cssClasses) {
		this.tableClass = cssClasses;
		return this;
	}

	public LTable getData() {
		return data;
	}

	public LDecoder getDecoder() {
		return dec;
	}

	/** The whole table as HTML. */
	public String render() throws TechException {
		List<Column> cs = shownColumns();
		StringBuilder sb = new StringBuilder();
		sb.append("<table class='").append(XssFilter.encodeToHtml(tableClass)).append("'>\n<thead><tr>\n");
		for (Column c : cs) {
			sb.append("  <th class='stTitle' style='width: ").append(c.width).append(";'>")
					.append(XssFilter.encodeToHtml(c.title)).append("</th>\n");
		}
		sb.append("</tr></thead>\n<tbody>\n");
		for (int r = 0; r < data.numRows(); r++) {
			sb.append("<tr>\n");
			for (Column c : cs) {
				sb.append(cell(c, r));
			}
			sb.append("</tr>\n");
		}
		sb.append("</tbody>\n</table>\n");
		return sb.toString();
	}

	/** The whole table, decorated, as a JsTable. */
	public JsTable renderJsTable() throws TechException {
		return renderJsTable(new STableFilteringRecipe(), true);
	}

	/**
	 * The part of the table the recipe asks for as a JsTable: the values in data, and with
	 * decorate the HTML of each decorated cell in fexc.
	 */
	public JsTable renderJsTable(STableFilteringRecipe recipe, boolean decorate) throws TechException {
		List<Column> all = shownColumns();

		List<Column> cs = all;
		if (recipe.columnIds != null) {
			cs = new ArrayList<>();
			for (String id : recipe.columnIds) {
				for (Column c : all) {
					if (c.id.equals(id)) {
						cs.add(c);
					}
				}
			}
		}

		List<Integer> rows = new ArrayList<>(data.range());
		String sortBy = (recipe.sortBy == null) ? "" : recipe.sortBy;
		for (Column c : all) {
			if (c.id.equals(sortBy)) {
				Comparator<Integer> cmp = (a, b) -> compareCells(data.getS(a, c.dataCol), data.getS(b, c.dataCol));
				rows.sort(recipe.sortAsc ? cmp : cmp.reversed());
				break;
			}
		}

		int totalRows = rows.size();
		int nPages = 1;
		int page = 0;
		if (recipe.pageSize > 0) {
			nPages = Math.max(1, (totalRows + recipe.pageSize - 1) / recipe.pageSize);
			page = Math.max(0, Math.min(recipe.pageSelected, nPages - 1));
			int from = page * recipe.pageSize;
			rows = rows.subList(Math.min(from, totalRows), Math.min(from + recipe.pageSize, totalRows));
		}

		JsTable jt = new JsTable();
		for (Column c : cs) {
			jt.addCol(c.id, c.title, c.width);
		}
		for (int i = 0; i < rows.size(); i++) {
			int r = rows.get(i);
			for (Column c : cs) {
				jt.putS(i, c.id, data.getS(r, c.dataCol));
				if (decorate && c.decor != null) {
					jt.fexc.put(i + ":" + c.id, cell(c, r));
				}
			}
		}
		jt.finf.pageSelected = page;
		jt.finf.pageSize = Math.max(0, recipe.pageSize);
		jt.finf.nPages = nPages;
		jt.finf.totalRows = totalRows;
		jt.finf.sortBy = sortBy;
		jt.finf.sortAsc = recipe.sortAsc;
		return jt;
	}

	/** One cell as HTML. */
	protected String cell(Column c, int row) throws TechException {
		if (c.decor == null) {
			return "  <td class='stData' style='width: " + c.width + ";'>"
					+ XssFilter.encodeToHtml(data.getS(row, c.dataCol)) + "</td>\n";
		}
		if (c.decor instanceof InternationalizedDecor && ((InternationalizedDecor) c.decor).getDecoder() == null) {
			((InternationalizedDecor) c.decor).setDecoder(dec);
		}
		return c.decor.decorate(data, row, c.dataCol, c.width);
	}

	/** The columns added, or one for each column of the data. */
	protected List<Column> shownColumns() {
		if (!columns.isEmpty()) {
			return columns;
		}
		List<Column> l = new ArrayList<>();
		for (int i = 0; i < data.nCols(); i++) {
			String name = (data instanceof LTitledTable) ? ((LTitledTable) data).getColumnName(i) : "";
			if (name.isEmpty()) {
				name = "#" + i;
			}
			l.add(new Column(name, name, i, "", null));
		}
		return l;
	}

	/** Numbers by value and before other text, which goes alphabetically. */
	private static int compareCells(String a, String b) {
		Double da = number(a);
		Double db = number(b);
		if (da != null && db != null) {
			return Double.compare(da, db);
		}
		if (da != null || db != null) {
			return (da != null) ? -1 : 1;
		}
		return a.compareToIgnoreCase(b);
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	protected static class Column {
		final String id;
		final String title;
		final int dataCol;
		final String width;
		final TpfCellDecoratorInterface decor;

		Column(String id, String title, int dataCol, String width, TpfCellDecoratorInterface decor) {
			this.id = id;
			this.title = title;
			this.dataCol = dataCol;
			this.width = width;
			this.decor = decor;
		}
	}
}
