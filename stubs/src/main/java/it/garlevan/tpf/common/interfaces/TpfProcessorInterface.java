/* Stand-in for the TPF framework interface it.garlevan.tpf.common.interfaces.TpfProcessorInterface,
   written from its callers in this project. */
package it.garlevan.tpf.common.interfaces;

import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A processor run by the dispatcher for a verb: a new instance per request.
 */
public interface TpfProcessorInterface {

	void doRun(HttpServletRequest request, ServletContext context, java.sql.Connection conn)
			throws UserException, OptiLockException, TechException;
}
