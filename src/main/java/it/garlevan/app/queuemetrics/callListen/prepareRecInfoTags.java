package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.AbstractTransactionClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Prepara i tag della chiamata del popup (POPUP_callId): the codes of the call tags placed on it
 * (record_tags, decoded through call_tags), in the order they were placed, comma separated, in
 * POPUP_calltag.
 */
public class prepareRecInfoTags extends AbstractTransactionClass {

	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
			throws UserException, OptiLockException, TechException {
		LContext oC = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
		String sql = "SELECT T.tag_code FROM record_tags R JOIN call_tags T ON R.tag_id = T.tag_id "
				+ "WHERE R.call_id = ? ORDER BY R.tst_tag, R.rtag_id";
		List<String> tags = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, oC.getS("POPUP_callId"));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					tags.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new TechException("Cannot read call tags: " + e.getMessage(), e);
		}
		oC.putS("POPUP_calltag", String.join(", ", tags));
	}
}
