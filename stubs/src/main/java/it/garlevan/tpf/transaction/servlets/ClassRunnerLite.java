/* Stand-in for the TPF framework class it.garlevan.tpf.transaction.servlets.ClassRunnerLite,
   written from its callers in this project. */
package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.AbstractTransactionClass;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Runs transaction classes outside the dispatcher, one after the other, against the request
 * (and so the session objects TPF_CONTESTO, TPF_DECODER, TPF_USER), servlet context and
 * connection given to init. A new instance of each class is made for its run.
 */
public class ClassRunnerLite {

	private HttpServletRequest request = null;
	private ServletContext context = null;
	private Connection conn = null;

	public ClassRunnerLite() {
	}

	public void init(HttpServletRequest request, ServletContext context, Connection conn) {
		this.request = request;
		this.context = context;
		this.conn = conn;
	}

	/** Runs the classes in list order; the first failure stops the run. */
	public void runClasses(List<Class<? extends AbstractTransactionClass>> classes) throws TpfException {
		for (Class<? extends AbstractTransactionClass> c : classes) {
			AbstractTransactionClass t;
			try {
				t = c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new TechException("ClassRunnerLite: cannot create " + c.getName(), e);
			}
			t.doRun(request, context, conn);
		}
	}
}
