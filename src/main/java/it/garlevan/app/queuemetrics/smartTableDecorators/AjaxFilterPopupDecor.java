/*
 * Renders a table cell holding a magnifier icon that opens the filtered popup page, passing the
 * popup name and the row's filter value as URL-encoded query parameters. The filter value comes
 * from the decorated cell or, when a column list is given, from those columns joined by commas.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AjaxFilterPopupDecor implements TpfCellDecoratorInterface{
	private String popupName="";
	/**
	 * Null when the one-argument constructor is used, so decorate reads only the decorated column.
	 */
	private List<Integer> multiFilterColumns;
	
	public AjaxFilterPopupDecor(String popup_name){
		popupName=popup_name;
	}
	
	public AjaxFilterPopupDecor(String popup_name, List<Integer> multiFilterColumns){
		popupName=popup_name;
		this.multiFilterColumns=multiFilterColumns;
	}
	
	@Override
	public String decorate(LTable table, int rowNum, int colNum, String width)throws TechException {
		String val=table.getS(rowNum, colNum);
		// when several columns are configured, the filter value is their comma-separated concatenation
		if(multiFilterColumns!=null){
			StringBuilder sb=new StringBuilder();
			for(int i=0; i<multiFilterColumns.size(); i++){
				sb.append(table.getS(rowNum, multiFilterColumns.get(i)));
				if(i!=multiFilterColumns.size()-1)
					sb.append(",");
			}
			val=sb.toString();
		}
			
		String result="&nbsp;";
		// A value made only of commas, such as ",," from three empty columns, counts as empty, so
		// the cell shows a non-breaking space instead of the icon.
		if(val.length()>0 && !val.replaceAll(",", "").isEmpty())
			result=IconLib.openPopupIconEmbedded("/img/icons_silk/magnifier.png", "", "qm_ajax_filtered_popup_page.do?AFP_poptype=single&AFP_popup="+encodeParam(popupName)+"&AFP_recipe="+encodeParam(val), 700, 500, "auto");
	
		return " <td class='stData' style='width: "+width+";'>"+result+"</td>\n";
	}
	
	/**
	 * Every JVM supports UTF-8, so the checked exception is rethrown as an unchecked one.
	 */
	private static String encodeParam(String value){
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			throw new IllegalStateException(e);
		}
	}

}
