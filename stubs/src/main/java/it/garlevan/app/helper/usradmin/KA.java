/* Stand-in for the helper class it.garlevan.app.helper.usradmin.KA (the user editor's table
   layout), written from its callers in this project. */
package it.garlevan.app.helper.usradmin;

/**
 * The layout of arch_users for the user editor: rows of { column, context field, length, type }.
 * The password columns are not in it: LogOn writes them.
 */
public class KA {

	public static final String[][] TABELLA_USERS = {
		{ "user_id",            "TABUSERS_user_id",            "11",   "I" },
		{ "login",              "TABUSERS_login",              "100",  "C" },
		{ "real_name",          "TABUSERS_real_name",          "200",  "C" },
		{ "abilitato",          "TABUSERS_abilitato",          "11",   "I" },
		{ "classe",             "TABUSERS_classe",             "11",   "I" },
		{ "chiavi_utente",      "TABUSERS_chiavi_utente",      "4000", "C" },
		{ "masterkey",          "TABUSERS_masterkey",          "11",   "I" },
		{ "email",              "TABUSERS_email",              "200",  "C" },
		{ "n_logon",            "TABUSERS_n_logon",            "11",   "I" },
		{ "ultimo_logon",       "TABUSERS_ultimo_logon",       "10",   "D" },
		{ "sys_dt_creazione",   "TABUSERS_sys_dt_creazione",   "10",   "D" },
		{ "sys_user_creazione", "TABUSERS_sys_user_creazione", "11",   "I" },
		{ "sys_dt_modifica",    "TABUSERS_sys_dt_modifica",    "10",   "D" },
		{ "sys_user_modifica",  "TABUSERS_sys_user_modifica",  "11",   "I" },
		{ "sys_optilock",       "TABUSERS_sys_optilock",       "11",   "I" },
	};
}
