/* Stand-in for the TPF framework class it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor,
   written from its callers in this project. */
package it.garlevan.tpf.presentation.html.decorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.XssFilter;

/**
 * A cell decorator with the user's language: SmartTable hands it the decoder (setDecoder) before
 * rendering, so subclasses use oLDec and dtl. As it is, it shows the cell translated.
 */
public class InternationalizedDecor implements TpfCellDecoratorInterface {

	protected LDecoder oLDec = null;
	protected DateTimeLocalizer dtl = null;

	public InternationalizedDecor() {
	}

	public void setDecoder(LDecoder dec) {
		oLDec = dec;
		dtl = new DateTimeLocalizer(dec);
	}

	public LDecoder getDecoder() {
		return oLDec;
	}

	/** The cell's value, taken as a translation key. */
	@Override
	public String decorate(LTable t, int row, int col, String width) throws TechException {
		String v = t.getS(row, col);
		String s = (v.isEmpty() || oLDec == null) ? v : oLDec.k(v);
		return "<td class='stData' style='width: " + width + ";'>" + XssFilter.encodeToHtml(s) + "</td>\n";
	}
}
