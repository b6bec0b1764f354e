package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Textbox smart table decor.
 *
 */
public class TextBoxGridSmartTableDecor extends GridSmartTableDecor {
	
	public TextBoxGridSmartTableDecor(GridSmartTable smartTable) {
		super(smartTable);
	}	

	@Override
	public String decorate(LTable lt, int row, int col, String width) {
		// Get data
		String data = lt.getS(row,col);		
		// Produce the result
		return "<td class='stData' style='width: " + width + "px;' align='right'>"
			+ generateTextBox(data, row, col, width) 
			+ "</td>\n";
	}
	
	/**
	 * Generates a text box.
	 * @param data the value shown in the box
	 * @param row
	 * @param col
	 * @param width the width of the box in pixels
	 * @return
	 */
	private String generateTextBox(String data, int row, int col, String width) {
		// Retrieve itemID
		String itemsID=smartTable.getItemsID(row,col);
		// The value attribute is single-quoted, so htmlAttr must also encode the apostrophe.
		return "<input style='width: " + width + "px;' type=\"text\" name=\"" + itemsID + "\" id=\"" + itemsID + "\" value='" + htmlAttr(data) + "'>";
	}	

	/**
	 * Encodes a value for use inside a quoted HTML attribute.
	 */
	private static String htmlAttr(String s) {
		// A null value renders as an empty box.
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each character is handled once, so "&" cannot be encoded twice. For example, "O'Neil
			// & Co" becomes O&#39;Neil &amp; Co.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
