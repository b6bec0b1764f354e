package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.ButtonGridSmartTableDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 *
 * Decorates a cell holding an agent code, showing the decoded agent with its icon.
 * Optionally the agent is wrapped in a link that opens the agent timeline.
 *
 */
public class agentiDecor implements TpfCellDecoratorInterface {

	final LTable ltAg;

	boolean boLink = false;

	public agentiDecor( LTable ltAg ) {
		this.ltAg = ltAg;
	}

	@Override
	public String decorate(LTable t, int row, int col, String width) throws TechException {

		String ag = t.getS(row,col);
		String stAgente = FA.decodificaAgenteWithIcon(ag, this.ltAg);

		if ( boLink && ! ag.startsWith("<b>") ) {
			//-- wrap with a link to perform some action
			stAgente = Str.str(
					"<a class=\"qm-openpopup\" href=\"javascript:agentTimeline('", ButtonGridSmartTableDecor.jsStringContent(ag),
					"')\" data-ac=\"", Str.safeHtml(ag),
					"\">", stAgente, "</a>");
		}

		return Str.str("  <td class='stData' style='width: ",width,";'> ", stAgente," </td>");
	}

	public agentiDecor withLink() {
		this.boLink = true;
		return this;
	}

};
