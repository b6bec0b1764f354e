package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Button that calls a JavaScript function, passing the row number and the cell value.
 * If an enable column is set, no button is shown on rows where that column holds the disabled value.
 */
public class ButtonGridSmartTableDecor extends GridSmartTableDecor {
	private String onClickFunctionName = "";
	private String label = "";  
	private int enabledCol = -1;
	private int disabledValue = 0;

	public ButtonGridSmartTableDecor(GridSmartTable smartTable, String label, String onClickFunctionName) {
		super(smartTable);
		this.label= label;
		this.onClickFunctionName = onClickFunctionName;
	}	
	
	/**
	 * Rows whose enabledCol value equals disabledValue get no button. Returns this so it can be
	 * chained after the constructor.
	 */
	public ButtonGridSmartTableDecor setEnableCol(int enabledCol, int disabledValue) {
		this.enabledCol=enabledCol;
		this.disabledValue=disabledValue;
		return this;
	}

	@Override
	public String decorate(LTable lt, int row, int col, String width) {
		// Get data
		String data = lt.getS(row,col);		
		// Produce the result
		return "<td class='stData' style='width: " + width + "px;' align='right'>"
			+ generateButton(lt, row, col, width)
			+ renderHiddenField("" + data,row,col) 
			+ "</td>\n";
	}
	
	/**
	 * Generates the button, or an empty string if the row is disabled.
	 */
	private String generateButton(LTable lt, int row, int col, String width) {
		String lBut="";
		String data=lt.getS(row,col);
		
		// An enabledCol of -1 shows a button on every row. Otherwise the column is read as an int
		// and compared with disabledValue.
		if(enabledCol==-1 || lt.getI(row,enabledCol)!=disabledValue) {
			// The cell value goes through jsStringContent, so it stays inside both the
			// single-quoted JS literal and the double-quoted href.
			lBut="<A HREF=\"javascript:" + onClickFunctionName + "('" + row + "', '" + jsStringContent(data) + "');\"><IMG CLASS='imgButton' SRC=\"../img/icons_silk/pencil.png\" ALT=\"" + label + "\" TITLE=\"" + label + "\" BORDER='0'></A>";
		}
		
		return lBut;
	}		

	/**
	 * Encodes a value as the content of a quoted JavaScript string literal,
	 * keeping only ASCII letters and digits as they are; it can stand inside an HTML attribute and
	 * a javascript: link too.
	 */
	public static String jsStringContent(String s) {
		// A null value becomes an empty JS string.
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
