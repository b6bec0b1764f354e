package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.AbstractTransactionClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Trova la chiamata del popup di dettaglio. With POPUP_row = -1 ("cercami") it looks the call
 * named by POPUP_uniqueFind (see UniqueFind) up in queue_log and keeps all its rows, in time
 * order, in POPUP_ltRows (0 partition, 1 time_id, 2 call_id, 3 queue, 4 agent, 5 verb,
 * 6..10 data1..data5); POPUP_row becomes 0. A call with no rows is an error for the user.
 */
public class trovaRigaPopup extends AbstractTransactionClass {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
			throws UserException, OptiLockException, TechException {
		LContext oC = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
		if (oC.getI("POPUP_row") != -1) {
			return;
		}
		String callId = UniqueFind.getCallId(oC.getS("POPUP_uniqueFind"));
		String sql = "SELECT `partition`, time_id, call_id, queue, agent, verb, data1, data2, data3, data4, data5 "
				+ "FROM queue_log WHERE call_id = ? ORDER BY time_id, unique_row_count";
		LTable lt = new LTable();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, callId);
			try (ResultSet rs = ps.executeQuery()) {
				int r = 0;
				while (rs.next()) {
					for (int c = 0; c < 11; c++) {
						lt.putS(r, c, rs.getString(c + 1));
					}
					r++;
				}
			}
		} catch (SQLException e) {
			throw new TechException("Cannot read call " + callId + ": " + e.getMessage(), e);
		}
		if (lt.numRows() == 0) {
			throw new UserException("Call not found: " + callId);
		}
		oC.putLt("POPUP_ltRows", lt);
		oC.putI("POPUP_row", 0);
	}
}
