/*
 * Edits the known-agents table as a paged editor open only to users with USR_AGENT. The
 * constructor registers table, context prefix, key field, page size and sortings with the paged
 * transactor. doRun takes context, decoder and user from the session and hands control to
 * doRunExternal, which drives the list, validation and clone hooks below. Through the base class,
 * saves and deletes are logged with codes 4011 and 4012 and the configuration caches are reset.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Editor degli agenti noti (tabella agenti_noti).
 */
public class ptAgents extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	/**
	 * Ogni riga e' una chiave di ordinamento, l'ordinamento ascendente e quello discendente.
	 */
	public static final String[][] SORTINGS = {
		{ "agc", "ORDER BY nome_agente ASC",           "ORDER BY nome_agente DESC" },
		{ "agd", "ORDER BY descr_agente ASC",          "ORDER BY descr_agente DESC" },
		{ "ter", "ORDER BY current_terminal ASC",      "ORDER BY current_terminal DESC" },
		{ "vnc", "ORDER BY vnc_url ASC",               "ORDER BY vnc_url DESC" },
		{ "sup", "ORDER BY arch_users.login ASC",      "ORDER BY arch_users.login DESC" },
		{ "loc", "ORDER BY locations.loc_name ASC",    "ORDER BY locations.loc_name DESC" }
	};

	public ptAgents() {
		this.PTSetup(KA.TABELLA_AGENTI_NOTI, "TABAGENTI_NOTI", "id_agente", "agenti_noti", 30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest request, ServletContext oC, Connection conn)
			throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext oCC = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder oDecode = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser oU1 = (LUser) session.getAttribute("TPF_USER");
		this.doRunExternal(oCC, conn, oU1, oDecode, LProperties.build(oC));
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		// The agent code is the describing field, so log entries name the agent saved or deleted.
		// The base class leaves it empty when the context holds another record.
		return EditorLoggingInfo.build(4011, 4012, "TABAGENTI_NOTI_nome_agente");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf(new String[] { "USR_AGENT" });
	}

	/**
	 * La colonna 0 e' l'id e la colonna 1 il codice dell'agente: il sincronizzatore le legge
	 * dalla lista.
	 */
	@Override
	public void PTSelectListSql(String pt_type, String pt_cC) throws TechException {
		// Supervisor login and location name come through LEFT JOINs, so agents with no supervisor
		// or location are still listed, with nulls in those columns.
		String pt_c = " agenti_noti.id_agente, agenti_noti.nome_agente, agenti_noti.descr_agente, agenti_noti.aliases, "
				+ " agenti_noti.current_terminal, agenti_noti.vnc_url, arch_users.login, locations.loc_name";
		String pt_f = " FROM agenti_noti "
				+ " LEFT JOIN arch_users ON agenti_noti.supervised_by = arch_users.user_id "
				+ " LEFT JOIN locations ON agenti_noti.location = locations.id_location ";
		// A search applies only for WithQuery with a non-empty text. The text is wrapped in % and
		// bound four times, so "12" matches it anywhere in code, description, aliases or terminal.
		if (pt_type.equalsIgnoreCase("WithQuery") && pt_cC.length() > 0) {
			String pt_q = "%" + pt_cC + "%";
			this.PTSetPagedQuery("Restriction: " + pt_cC, pt_c,
					pt_f + " WHERE ( agenti_noti.nome_agente like ? OR agenti_noti.descr_agente like ? "
							+ "      OR agenti_noti.aliases like ? OR agenti_noti.current_terminal like ? )",
					SORTINGS[0][1], pt_q, pt_q, pt_q, pt_q);
		} else {
			// Without a search the whole table is listed, ordered by agent code ascending.
			this.PTSetPagedQuery("", pt_c, pt_f, SORTINGS[0][1]);
		}
	}

	/**
	 * Il codice dell'agente e' obbligatorio e unico; gli alias sono una lista separata da pipe.
	 */
	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// The code is trimmed and written back, so the uniqueness check and the stored value use
		// the same text. A blank code is rejected before any query runs.
		String nome = pt_oC.getS("TABAGENTI_NOTI_nome_agente").trim();
		if (nome.length() == 0) {
			throw new UserException("Please enter an agent code");
		}
		pt_oC.putS("TABAGENTI_NOTI_nome_agente", nome);
		if (this.isFieldValueAlreadyPresent(pt_oC.getI("TABAGENTI_NOTI_id_agente"), "nome_agente", nome)) {
			throw new UserException("The agent you entered is already present. Check if an agent named " + nome
					+ " already exists.");
		}
		// Aliases are only trimmed; their pipe-separated content is not checked.
		pt_oC.putS("TABAGENTI_NOTI_aliases", pt_oC.getS("TABAGENTI_NOTI_aliases").trim());
	}

	@Override
	public void PTCloneThisRecord(int id) throws TechException, UserException {
		// Cloning works only on the agent code, which validation requires to be unique.
		this.fixNewRecordName("nome_agente");
	}
}
