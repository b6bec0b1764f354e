package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.StringEncoder;

//-- renders the data in a <td> in form of a button
//-- that shows the contents in an alert when clicked;
//-- empty cells get no button
public class TextToAlertButtonDecor implements TpfCellDecoratorInterface {

	private static StringEncoder jsEnc = StringEncoder.asJavascriptParm();

	@Override
	public String decorate(LTable t, int rownum, int col, String width) throws TechException {
		String content = Str.safeHtml(t.getS(rownum,col));
		String htmlRender = "&nbsp;";
		if ( ! content.trim().isEmpty() ) {
			htmlRender =
			//-- this is the icon
			Str.str("<button class='LButton tertiary LIcon' onclick=\"alert(", jsEnc.process(content), "); return false;\">",
				"<svg width='20' height='20' viewBox='0 0 20 20' fill='none' xmlns='http://www.w3.org/2000/svg'>",
				"<path d='M9 16C12.866 16 16 12.866 16 9C16 5.13401 12.866 2 9 2C5.13401 2 2 5.13401 2 9C2 12.866 5.13401 16 9 16Z' stroke='#AAAAAA' stroke-width='1.4' stroke-linejoin='round'/>",
				"<path d='M14 14L18 18L14 14Z' stroke='#AAAAAA' stroke-width='1.4' stroke-linejoin='round'/>",
				"</svg></button>");
		}

		return Str.str(" <td class='stData' style='width: ",width,";'> ", htmlRender, " </td>\n");
	}

}
