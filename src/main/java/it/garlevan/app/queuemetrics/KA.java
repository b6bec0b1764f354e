/*
 * Six constant layouts, each row holding exactly four strings: the database column, the context
 * key, the length as decimal text and a one-letter type. Consumers must parse index 2 as an
 * integer. Every table opens with its id column typed I. Every table closes with the same five
 * audit columns in the same order with the same types and lengths: sys_dt_creazione D 10,
 * sys_user_creazione I 11, sys_dt_modifica D 10, sys_user_modifica I 11, sys_optilock I 11. The
 * class has no methods, and nothing here checks that a context key matches its column. A new row
 * must therefore repeat the table's prefix by hand, e.g. TABSKILLS_ plus the column name.
 */
package it.garlevan.app.queuemetrics;

/**
 * Layout delle tabelle per i PagedTransactor degli editor: ogni riga e'
 * { colonna, campo del contesto, lunghezza, tipo } con tipo I = intero, C = testo, D = data.
 * Il campo del contesto e' sempre PREFISSO_colonna.
 */
public class KA {

	/**
	 * Ten rows: skill_id, four skill fields, then the five audit columns. key_visible is text of
	 * up to 100 characters, typed C like sk_code and sk_descr. sk_sort_weight is the only integer
	 * field besides the id and the audit columns.
	 */
	public static final String[][] TABELLA_SKILLS = {
		{ "skill_id",           "TABSKILLS_skill_id",           "11",  "I" },
		{ "sk_code",            "TABSKILLS_sk_code",            "50",  "C" },
		{ "sk_descr",           "TABSKILLS_sk_descr",           "200", "C" },
		{ "sk_sort_weight",     "TABSKILLS_sk_sort_weight",     "11",  "I" },
		{ "key_visible",        "TABSKILLS_key_visible",        "100", "C" },
		{ "sys_dt_creazione",   "TABSKILLS_sys_dt_creazione",   "10",  "D" },
		{ "sys_user_creazione", "TABSKILLS_sys_user_creazione", "11",  "I" },
		{ "sys_dt_modifica",    "TABSKILLS_sys_dt_modifica",    "10",  "D" },
		{ "sys_user_modifica",  "TABSKILLS_sys_user_modifica",  "11",  "I" },
		{ "sys_optilock",       "TABSKILLS_sys_optilock",       "11",  "I" },
	};

	public static final String[][] TABELLA_CODE_POSSIBILI = {
		{ "id_coda",               "TABCODE_POSSIBILI_id_coda",               "11",   "I" },
		{ "nome_coda",             "TABCODE_POSSIBILI_nome_coda",             "200",  "C" },
		{ "composizione_coda",     "TABCODE_POSSIBILI_composizione_coda",     "2000", "C" },
		{ "agenti_membri",         "TABCODE_POSSIBILI_agenti_membri",         "2000", "C" },
		{ "agenti_spilloff_1",     "TABCODE_POSSIBILI_agenti_spilloff_1",     "2000", "C" },
		{ "agenti_spilloff_2",     "TABCODE_POSSIBILI_agenti_spilloff_2",     "2000", "C" },
		{ "wrapuptime",            "TABCODE_POSSIBILI_wrapuptime",            "11",   "I" },
		{ "announcement_duration", "TABCODE_POSSIBILI_announcement_duration", "11",   "I" },
		{ "visibility_key",        "TABCODE_POSSIBILI_visibility_key",        "100",  "C" },
		{ "q_direction",           "TABCODE_POSSIBILI_q_direction",           "10",   "C" },
		{ "q_frontpage",           "TABCODE_POSSIBILI_q_frontpage",           "11",   "I" },
		{ "report_to",             "TABCODE_POSSIBILI_report_to",             "250",  "C" },
		{ "sl_calls_y",            "TABCODE_POSSIBILI_sl_calls_y",            "100",  "C" },
		{ "sl_calls_r",            "TABCODE_POSSIBILI_sl_calls_r",            "100",  "C" },
		{ "sl_ag_calls_y",         "TABCODE_POSSIBILI_sl_ag_calls_y",         "100",  "C" },
		{ "sl_ag_calls_r",         "TABCODE_POSSIBILI_sl_ag_calls_r",         "100",  "C" },
		{ "sl_ag_wait_y",          "TABCODE_POSSIBILI_sl_ag_wait_y",          "100",  "C" },
		{ "sl_ag_wait_r",          "TABCODE_POSSIBILI_sl_ag_wait_r",          "100",  "C" },
		{ "sl_ag_pause_y",         "TABCODE_POSSIBILI_sl_ag_pause_y",         "100",  "C" },
		{ "sl_ag_pause_r",         "TABCODE_POSSIBILI_sl_ag_pause_r",         "100",  "C" },
		{ "sl_waittime_y",         "TABCODE_POSSIBILI_sl_waittime_y",         "100",  "C" },
		{ "sl_waittime_r",         "TABCODE_POSSIBILI_sl_waittime_r",         "100",  "C" },
		{ "sl_talktime_y",         "TABCODE_POSSIBILI_sl_talktime_y",         "100",  "C" },
		{ "sl_talktime_r",         "TABCODE_POSSIBILI_sl_talktime_r",         "100",  "C" },
		{ "wb_campaigns",          "TABCODE_POSSIBILI_wb_campaigns",          "250",  "C" },
		{ "wb_recallmaxdays",      "TABCODE_POSSIBILI_wb_recallmaxdays",      "11",   "I" },
		{ "queue_url",             "TABCODE_POSSIBILI_queue_url",             "250",  "C" },
		{ "delete_protection",     "TABCODE_POSSIBILI_delete_protection",     "11",   "I" },
		{ "update_protection",     "TABCODE_POSSIBILI_update_protection",     "11",   "I" },
		{ "sys_dt_creazione",      "TABCODE_POSSIBILI_sys_dt_creazione",      "10",   "D" },
		{ "sys_user_creazione",    "TABCODE_POSSIBILI_sys_user_creazione",    "11",   "I" },
		{ "sys_dt_modifica",       "TABCODE_POSSIBILI_sys_dt_modifica",       "10",   "D" },
		{ "sys_user_modifica",     "TABCODE_POSSIBILI_sys_user_modifica",     "11",   "I" },
		{ "sys_optilock",          "TABCODE_POSSIBILI_sys_optilock",          "11",   "I" },
	};

	/**
	 * Twenty-four rows. group_by, location and supervised_by are typed I, as are sip_autoanswer
	 * and the two protection columns. This order is not the DATI_agenti layout indexed by FA's AG_
	 * constants: current_terminal is the fifth row here, whereas FA.AG_TERMINAL is 2. Those
	 * constants must not be used to index this array.
	 */
	public static final String[][] TABELLA_AGENTI_NOTI = {
		{ "id_agente",          "TABAGENTI_NOTI_id_agente",          "11",   "I" },
		{ "nome_agente",        "TABAGENTI_NOTI_nome_agente",        "100",  "C" },
		{ "descr_agente",       "TABAGENTI_NOTI_descr_agente",       "250",  "C" },
		{ "aliases",            "TABAGENTI_NOTI_aliases",            "1000", "C" },
		{ "current_terminal",   "TABAGENTI_NOTI_current_terminal",   "100",  "C" },
		{ "group_by",           "TABAGENTI_NOTI_group_by",           "11",   "I" },
		{ "location",           "TABAGENTI_NOTI_location",           "11",   "I" },
		{ "supervised_by",      "TABAGENTI_NOTI_supervised_by",      "11",   "I" },
		{ "vnc_url",            "TABAGENTI_NOTI_vnc_url",            "250",  "C" },
		{ "xmpp_address",       "TABAGENTI_NOTI_xmpp_address",       "250",  "C" },
		{ "default_server",     "TABAGENTI_NOTI_default_server",     "100",  "C" },
		{ "sip_login",          "TABAGENTI_NOTI_sip_login",          "100",  "C" },
		{ "sip_pwd",            "TABAGENTI_NOTI_sip_pwd",            "100",  "C" },
		{ "sip_realm",          "TABAGENTI_NOTI_sip_realm",          "100",  "C" },
		{ "sip_uri",            "TABAGENTI_NOTI_sip_uri",            "250",  "C" },
		{ "sip_autoanswer",     "TABAGENTI_NOTI_sip_autoanswer",     "11",   "I" },
		{ "external_reference", "TABAGENTI_NOTI_external_reference", "200",  "C" },
		{ "delete_protection",  "TABAGENTI_NOTI_delete_protection",  "11",   "I" },
		{ "update_protection",  "TABAGENTI_NOTI_update_protection",  "11",   "I" },
		{ "sys_dt_creazione",   "TABAGENTI_NOTI_sys_dt_creazione",   "10",   "D" },
		{ "sys_user_creazione", "TABAGENTI_NOTI_sys_user_creazione", "11",   "I" },
		{ "sys_dt_modifica",    "TABAGENTI_NOTI_sys_dt_modifica",    "10",   "D" },
		{ "sys_user_modifica",  "TABAGENTI_NOTI_sys_user_modifica",  "11",   "I" },
		{ "sys_optilock",       "TABAGENTI_NOTI_sys_optilock",       "11",   "I" },
	};

	/**
	 * Thirteen rows. status is a single character (length 1, type C). merge_id is typed I, and
	 * security_key is text of up to 100 characters.
	 */
	public static final String[][] TABELLA_CLIENTS = {
		{ "id",                 "TABCLIENTS_id",                 "11",  "I" },
		{ "name",               "TABCLIENTS_name",               "200", "C" },
		{ "contact",            "TABCLIENTS_contact",            "200", "C" },
		{ "email",              "TABCLIENTS_email",              "200", "C" },
		{ "security_key",       "TABCLIENTS_security_key",       "100", "C" },
		{ "status",             "TABCLIENTS_status",             "1",   "C" },
		{ "external_ref",       "TABCLIENTS_external_ref",       "200", "C" },
		{ "merge_id",           "TABCLIENTS_merge_id",           "11",  "I" },
		{ "sys_dt_creazione",   "TABCLIENTS_sys_dt_creazione",   "10",  "D" },
		{ "sys_user_creazione", "TABCLIENTS_sys_user_creazione", "11",  "I" },
		{ "sys_dt_modifica",    "TABCLIENTS_sys_dt_modifica",    "10",  "D" },
		{ "sys_user_modifica",  "TABCLIENTS_sys_user_modifica",  "11",  "I" },
		{ "sys_optilock",       "TABCLIENTS_sys_optilock",       "11",  "I" },
	};

	/**
	 * Fourteen rows. report_id is typed I, but queue_id is text of up to 200 characters, so it is
	 * read as a string rather than parsed as a number. export_type and orientation are short texts
	 * of 20 and 10 characters.
	 */
	public static final String[][] TABELLA_REPORTS_EXPORT = {
		{ "id",                 "TABREPORTS_EXPORT_id",                 "11",   "I" },
		{ "name",               "TABREPORTS_EXPORT_name",               "200",  "C" },
		{ "report_id",          "TABREPORTS_EXPORT_report_id",          "11",   "I" },
		{ "export_type",        "TABREPORTS_EXPORT_export_type",        "20",   "C" },
		{ "security_key",       "TABREPORTS_EXPORT_security_key",       "100",  "C" },
		{ "email_list",         "TABREPORTS_EXPORT_email_list",         "1000", "C" },
		{ "period",             "TABREPORTS_EXPORT_period",             "100",  "C" },
		{ "queue_id",           "TABREPORTS_EXPORT_queue_id",           "200",  "C" },
		{ "orientation",        "TABREPORTS_EXPORT_orientation",        "10",   "C" },
		{ "sys_dt_creazione",   "TABREPORTS_EXPORT_sys_dt_creazione",   "10",   "D" },
		{ "sys_user_creazione", "TABREPORTS_EXPORT_sys_user_creazione", "11",   "I" },
		{ "sys_dt_modifica",    "TABREPORTS_EXPORT_sys_dt_modifica",    "10",   "D" },
		{ "sys_user_modifica",  "TABREPORTS_EXPORT_sys_user_modifica",  "11",   "I" },
		{ "sys_optilock",       "TABREPORTS_EXPORT_sys_optilock",       "11",   "I" },
	};

	/**
	 * Thirteen rows. tst_msg is the only D column outside the audit columns in any of these
	 * tables. testo_msg allows 4000 characters, the longest length in the class. by_queue is text,
	 * while the other targeting fields by_id_supervisor, by_id_location, for_everyone and
	 * for_agentid are typed I.
	 */
	public static final String[][] TABELLA_BROADCAST_MSG = {
		{ "id_msg",             "TABBROADCAST_MSG_id_msg",             "11",   "I" },
		{ "tst_msg",            "TABBROADCAST_MSG_tst_msg",            "10",   "D" },
		{ "testo_msg",          "TABBROADCAST_MSG_testo_msg",          "4000", "C" },
		{ "by_queue",           "TABBROADCAST_MSG_by_queue",           "200",  "C" },
		{ "by_id_supervisor",   "TABBROADCAST_MSG_by_id_supervisor",   "11",   "I" },
		{ "by_id_location",     "TABBROADCAST_MSG_by_id_location",     "11",   "I" },
		{ "for_everyone",       "TABBROADCAST_MSG_for_everyone",       "11",   "I" },
		{ "for_agentid",        "TABBROADCAST_MSG_for_agentid",        "11",   "I" },
		{ "sys_dt_creazione",   "TABBROADCAST_MSG_sys_dt_creazione",   "10",   "D" },
		{ "sys_user_creazione", "TABBROADCAST_MSG_sys_user_creazione", "11",   "I" },
		{ "sys_dt_modifica",    "TABBROADCAST_MSG_sys_dt_modifica",    "10",   "D" },
		{ "sys_user_modifica",  "TABBROADCAST_MSG_sys_user_modifica",  "11",   "I" },
		{ "sys_optilock",       "TABBROADCAST_MSG_sys_optilock",       "11",   "I" },
	};
}
