/*
 * Reads the context, decoder and user objects kept in the HTTP session. It writes one line through
 * U.log and stores a text value under "VAL_C1" in the context. It then writes a warning, an info
 * and an error entry through an AgawLog bound to the given connection and user.
 */
package it.garlevan.app.queuemetrics.agaw.classRunner.test;

import it.garlevan.app.queuemetrics.agaw.BO.AgawLog;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class C1 implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession sess = request.getSession();
        
        // A missing "TPF_CONTESTO" attribute leaves obContext null, so putS below would throw
        // NullPointerException.
        LContext obContext	= (LContext) 	sess.getAttribute("TPF_CONTESTO");
        LDecoder obDec		= (LDecoder) 	sess.getAttribute("TPF_DECODER");
        LUser    obUser		= (LUser ) 		sess.getAttribute("TPF_USER");
        
        U.log(request, context, "Sono lo GNU");
        
        obContext.putS("VAL_C1", "Lo gnu");
        
        AgawLog obLog = new AgawLog(conn, "ldr", obUser);
        obLog.warn("Io sono un warning");
        // The info text carries the current time as given by Date.toString().
        obLog.info("Io sono un info " + new Date().toString());
        obLog.err("Io sonoun erroraccio");
    }
    
}
