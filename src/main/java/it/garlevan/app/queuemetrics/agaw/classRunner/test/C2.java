/*
 * Reads the same three session objects as its sibling processor. It then stores, under "VAL_C2_lt"
 * in the context, the rows that SQL.selectLt returns for all of arch_users.
 */
package it.garlevan.app.queuemetrics.agaw.classRunner.test;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class C2 implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession sess = request.getSession();
        
        // The session must already hold "TPF_CONTESTO", or putLt below fails with
        // NullPointerException.
        LContext obContext	= (LContext) 	sess.getAttribute("TPF_CONTESTO");
        LDecoder obDec		= (LDecoder) 	sess.getAttribute("TPF_DECODER");
        LUser    obUser		= (LUser ) 		sess.getAttribute("TPF_USER");
        

        // The query runs on the connection passed in by the caller.
        obContext.putLt("VAL_C2_lt", SQL.selectLt(conn, "SELECT * from arch_users"));        
    }
}
