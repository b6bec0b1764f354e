package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The RAM cache page (dbtest_cache.do): only for users with the key USR_DIAGNOSTICS (others go
 * to NOAUTH). With TPF_XPAR1 = presentialist the realtime state is downloaded as JSON
 * (destination JSON); the page itself shows the caches and empties them on cleanup.
 */
public class dbtestCache implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn)
			throws UserException, OptiLockException, TechException {
		HttpSession oS = oRequest.getSession();
		LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
		LUser oU = (LUser) oS.getAttribute("TPF_USER");
		if (oU == null || !oU.userLoggedOn() || !oU.hasKey("USR_DIAGNOSTICS")) {
			oC.putS("SYS_DESTINAZIONE", "NOAUTH");
			throw new UserException("This page needs the key USR_DIAGNOSTICS");
		}
		if (oC.getS("TPF_XPAR1").equalsIgnoreCase("presentialist")) {
			oC.putS("SYS_DESTINAZIONE", "JSON");
		}
	}
}
