/* Stand-in for the outside single sign-on service that the login page's sign-in buttons lead to
   (<webapp>/sso?driver=<name>, built by SsoDriver): no sign-in service answers here, so it always
   refuses. */
package standin.sso;

import it.garlevan.tpf.transaction.servlets.TpfDispatcher;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Mapped at /sso: the refusal goes to TPF_ERRORI and the user back to the start routing. */
public class SsoStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		TpfDispatcher.setError(req.getSession(), "Single sign-on refused: no sign-in service answers on this server.");
		req.getRequestDispatcher("/qm_start.do").forward(req, resp);
	}
}
