package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.AbstractTransactionClass;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Carica nel contesto le tabelle di decodifica usate dalle pagine e dai report:
 * <ul>
 * <li>DATI_code: the queues whose visibility key the user holds, by name: 0 nome_coda,
 * 1 composizione_coda (queue_log names, |-separated), 2 id_coda, 3 visibility_key, 4 q_direction;
 * <li>DATI_agenti: the known agents, by code: 0 nome_agente, 1 descr_agente, 2 current_terminal,
 * 3 vnc_url, 4 xmpp_address, 5 default_server, 6 id_agente, 7 location, 8 group_by,
 * 9 supervised_by (SQL_AGENTI, which the realtime analysis loads too);
 * <li>DATI_pause_codes: 0 pcode, 1 pcode_desc, 2 is_payable;
 * <li>DATI_call_status: 0 status_code, 1 status_descr, 2 is_contact, 3 is_sale, 4 is_ringed (1 or 0),
 * 5 status_type.
 * </ul>
 */
public class caricaDatiIniziali extends AbstractTransactionClass {

	/** The agents as DATI_agenti holds them. */
	public static final String SQL_AGENTI = "SELECT nome_agente, descr_agente, current_terminal, vnc_url, "
			+ "xmpp_address, default_server, id_agente, location, group_by, supervised_by FROM agenti_noti ORDER BY nome_agente";

	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
			throws UserException, OptiLockException, TechException {
		LContext oC = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
		LUser oU = (LUser) request.getSession().getAttribute("TPF_USER");

		LTable code = SQL.selectLt(conn, "SELECT nome_coda, composizione_coda, id_coda, visibility_key, q_direction "
				+ "FROM code_possibili ORDER BY nome_coda");
		LTable visibili = new LTable();
		for (int i = 0; i < code.numRows(); i++) {
			if (oU != null && oU.hasKey(code.getS(i, 3))) {
				visibili.addLtRow(code, i);
			}
		}
		oC.putLt("DATI_code", visibili);

		oC.putLt("DATI_agenti", SQL.selectLt(conn, SQL_AGENTI));
		oC.putLt("DATI_pause_codes", SQL.selectLt(conn, "SELECT pcode, pcode_desc, is_payable FROM pause_codes ORDER BY pcode"));
		oC.putLt("DATI_call_status", SQL.selectLt(conn, "SELECT status_code, status_descr, is_contact, is_sale, is_ringed, status_type "
				+ "FROM call_status ORDER BY status_code"));
	}
}
