/* Stand-in for the TPF framework interface it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface,
   written from its callers in this project. */
package it.garlevan.tpf.common.interfaces;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Renders one cell of a table as a whole HTML table cell; width is a CSS width.
 */
public interface TpfCellDecoratorInterface {

	String decorate(LTable t, int row, int col, String width) throws TechException;
}
