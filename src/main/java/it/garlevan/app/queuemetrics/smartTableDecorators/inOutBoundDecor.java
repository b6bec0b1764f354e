package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 *
 * Decorator to show an inbound / outbound indication on a smartTable. The cell value
 * replaces #DIR# in stImageBase; values shorter than two characters become "undefined".
 *
 */
public class inOutBoundDecor implements TpfCellDecoratorInterface {

	String stImageBase="";

	public inOutBoundDecor(String imageNameBase) {
		stImageBase=imageNameBase;
	}

	@Override
	public String decorate(LTable t, int row, int col, String width) throws TechException {

		String stDir=t.getS(row,col);

		String spacer="&nbsp;";

		if ( stDir.length()>1 ) {
			spacer=U.subst(stImageBase,"#DIR#",Str.safeHtml(stDir));
		} else {
			spacer=U.subst(stImageBase,"#DIR#","undefined");
		}

		return "  <td class='stData' style='width: "+width+"; text-align: center;'> "+spacer+" </td>\n";
	}

};
