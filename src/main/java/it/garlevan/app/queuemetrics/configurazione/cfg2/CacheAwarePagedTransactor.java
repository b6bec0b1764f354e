package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

/**
 * Base degli editor di configurazione: ogni modifica alla tabella (salvataggio, copia,
 * cancellazione) viene scritta nel SysLog con i codici evento dell'editor, e svuota le cache che
 * tengono dati di configurazione (SqlCache, AliasCache), cosi' la modifica vale subito.
 */
public abstract class CacheAwarePagedTransactor extends PagedTransactor {

	/**
	 * I codici evento del SysLog di un editor (uno per il salvataggio, uno per la cancellazione)
	 * e il campo del contesto che descrive il record.
	 */
	public static class EditorLoggingInfo {
		private int codeSaved = 0;
		private int codeDeleted = 0;
		private String describingField = "";

		public static EditorLoggingInfo build(int codeSaved, int codeDeleted, String describingField) {
			EditorLoggingInfo e = new EditorLoggingInfo();
			e.codeSaved = codeSaved;
			e.codeDeleted = codeDeleted;
			e.describingField = describingField;
			return e;
		}

		public int getCodeSaved() {
			return codeSaved;
		}

		public int getCodeDeleted() {
			return codeDeleted;
		}

		public String getDescribingField() {
			return describingField;
		}
	}

	/** I codici con cui questo editor scrive nel SysLog. */
	public abstract EditorLoggingInfo getLoggingConfiguration();

	/**
	 * Scrive la modifica nel SysLog: arg1 la tabella, arg2 l'id, arg3 il valore del campo che
	 * descrive il record (vuoto se nel contesto c'e' un altro record, come nella cancellazione
	 * dalla lista), info l'operazione.
	 */
	@Override
	protected void PTAfterRecordChanged(String op, int id) throws TechException {
		SqlCache.getInstance().reset();
		AliasCache.getInstance().reset();
		EditorLoggingInfo eli = getLoggingConfiguration();
		if (eli == null) {
			return;
		}
		int code = op.equals("DELETE") ? eli.getCodeDeleted() : eli.getCodeSaved();
		String descr = "";
		if (pt_oC.getI(getTablePrefix() + "_" + getPkField()) == id) {
			descr = pt_oC.getS(eli.getDescribingField());
		}
		SysLog.build(pt_oU, null, null).log(pt_conn, code, pt_table, "" + id, descr, op);
	}
}
