/*
 * Renders a cell's HTML-escaped text inside a div within a td that carries stData plus the
 * configured CSS class. showTitle can add the raw value, URL-encoded, as a title attribute.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 *
 * Decorates a cell with a given CSS style class.
 *
 */
public class StyledBlockDecor extends InternationalizedDecor {

	private final String classCssStyleName;

	private boolean showTitle = false;

	/**
	 * Private, so callers must supply a class name; it still assigns the final field.
	 */
	@SuppressWarnings("unused")
	private StyledBlockDecor() {
		classCssStyleName = "";
	}

	public StyledBlockDecor( String cssClassName ) {
		classCssStyleName = cssClassName;
	}

	/**
	 * Returns this so it can be chained onto the constructor.
	 */
	public StyledBlockDecor showTitle( boolean bShowTitle ) {
		this.showTitle = bShowTitle;
		return this;
	}

	@Override
	public String decorate(LTable t, int row, int col, String width) throws TechException {

		String st = Str.safeHtml(t.getS(row,col));

		String title = "";
		if ( this.showTitle ) {
			title = Str.str(" title='",Str.urlencode(t.getS(row,col)),"' ");
		}

		return Str.str("<td class='stData ", classCssStyleName, "'", title, "><div class=\"qm-queue-shrink\">", st , "</div></td>");
	}

};
