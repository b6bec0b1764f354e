/* Stand-in for the TPF framework class it.garlevan.tpf.common.containers.LTable,
   written from its callers in this project. */
package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A sparse table of cells addressed by (row, column), both 0-based. It grows as cells are
 * written; a missing cell reads as "". Cells are mostly strings, but any object may be kept.
 * numRows() is the highest row index written + 1.
 * A table returned by a paged query also carries its page data.
 */
public class LTable implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ArrayList<ArrayList<Object>> righe = new ArrayList<>();

	private int paginaCorrente = 0;
	private int nPagineTotali = 0;
	private HashMap<String, String> meta = new HashMap<>();

	public LTable() {
	}

	public int numRows() {
		return righe.size();
	}

	/** The number of columns of the widest row. */
	public int nCols() {
		int n = 0;
		for (ArrayList<Object> r : righe) {
			if (r != null && r.size() > n) {
				n = r.size();
			}
		}
		return n;
	}

	public Object getObject(int row, int col) {
		if (row < 0 || row >= righe.size() || col < 0) {
			return null;
		}
		ArrayList<Object> r = righe.get(row);
		if (r == null || col >= r.size()) {
			return null;
		}
		return r.get(col);
	}

	public void putObject(int row, int col, Object v) {
		while (righe.size() <= row) {
			righe.add(new ArrayList<>());
		}
		ArrayList<Object> r = righe.get(row);
		while (r.size() <= col) {
			r.add(null);
		}
		r.set(col, v);
	}

	public String getS(int row, int col) {
		Object o = getObject(row, col);
		return (o == null) ? "" : o.toString();
	}

	public int getI(int row, int col) {
		return parseInt(getS(row, col));
	}

	public void putS(int row, int col, String v) {
		putObject(row, col, v);
	}

	public void putI(int row, int col, int v) {
		putObject(row, col, Integer.toString(v));
	}

	/** The first row whose cell in col equals value, or -1. */
	public int find(int col, String value) {
		for (int i = 0; i < numRows(); i++) {
			if (getS(i, col).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** Appends a copy of the rows of another table after the last row. */
	public void concat(LTable other) {
		int base = numRows();
		for (int i = 0; i < other.numRows(); i++) {
			addRowCopy(base + i, other, i);
		}
	}

	/** Appends a copy of one row of another table. */
	public void addLtRow(LTable source, int sourceRow) {
		addRowCopy(numRows(), source, sourceRow);
	}

	private void addRowCopy(int row, LTable source, int sourceRow) {
		ArrayList<Object> r = (sourceRow < source.righe.size()) ? source.righe.get(sourceRow) : null;
		while (righe.size() <= row) {
			righe.add(new ArrayList<>());
		}
		righe.set(row, (r == null) ? new ArrayList<>() : new ArrayList<>(r));
	}

	public void deleteRow(int row) {
		if (row >= 0 && row < righe.size()) {
			righe.remove(row);
		}
	}

	/** Sorts the rows by one column, as text; rows of equal value keep their order. */
	public void sort(int col, boolean asc) {
		Comparator<ArrayList<Object>> c = Comparator.comparing(r -> cell(r, col));
		righe.sort(asc ? c : c.reversed());
	}

	private static String cell(ArrayList<Object> r, int col) {
		if (r == null || col >= r.size() || r.get(col) == null) {
			return "";
		}
		return r.get(col).toString();
	}

	/** The rows, each as a view on this table. */
	public List<LRow> rows() {
		List<LRow> l = new ArrayList<>();
		for (int i = 0; i < numRows(); i++) {
			l.add(new LRow(this, i));
		}
		return l;
	}

	/** The row indexes 0 .. numRows()-1. */
	public List<Integer> range() {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < numRows(); i++) {
			l.add(i);
		}
		return l;
	}

	/** A text form of the table, one row a line, each line starting with the prefix. */
	public String dump(String prefix) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < numRows(); i++) {
			sb.append(prefix).append("[").append(i).append("]");
			ArrayList<Object> r = righe.get(i);
			for (int j = 0; j < r.size(); j++) {
				sb.append(j == 0 ? " " : " | ").append(cell(r, j));
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	// ---- page data, set by the paged query that built the table

	/** The page this table holds, 1-based; 0 when not a paged result. */
	public int getPaginaCorrenteQuery() {
		return paginaCorrente;
	}

	public void setPaginaCorrenteQuery(int n) {
		paginaCorrente = n;
	}

	/** How many pages the whole query has. */
	public int getNPagineTotaliQuery() {
		return nPagineTotali;
	}

	public void setNPagineTotaliQuery(int n) {
		nPagineTotali = n;
	}

	/** Other data about the table (e.g. the query that built it); "" when not set. */
	public String getMeta(String key) {
		String s = meta.get(key);
		return (s == null) ? "" : s;
	}

	public void putMeta(String key, String value) {
		meta.put(key, value);
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	@Override
	public String toString() {
		return dump("");
	}
}
