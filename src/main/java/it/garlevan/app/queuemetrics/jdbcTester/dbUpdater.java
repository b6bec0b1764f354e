/*
 * Brings a database schema up to date by running a fixed suite of updater objects, each matched on
 * the database version it starts from, and also performs table maintenance. doUpdate connects
 * through the shared DbTools, reads the stored version and scans the suite in passes. It runs each
 * updater whose getUpdatesOn equals that version, then sanity-checks it and, if it reports
 * success, stores its getDbVersionAfter. Passes repeat until one applies nothing successfully, and
 * result rows build up in ltResults. doOptimize analyzes and optimizes a fixed table list, then
 * prunes and optimizes qlog_opencalls. setJdbcUri must be called before either method, because
 * both connect with stJdbcUri.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120322;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120901;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130301;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1304_merge_IMM21;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130501;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130502;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130503;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130806_IMM22_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130815_IMM22_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1312_queueurl;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1403_def_agserver;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1403_def_qlog_types;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140604_fx1992;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140604_fx2387;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140b1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140b2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_fx2388;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver143b4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver144;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver145;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150204_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150209_newtab_skills;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150209_sqs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151001_known_numbers;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151008_b3035;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver152;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver153b1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160823_b3142;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S7_tab_qm_reports;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S8;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S9;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160_3_Index_ByHotdesking;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S10;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S11;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S7;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S8;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S9;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver163;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170201_b3326;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170429_wallboards;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170613_wallboard_data;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171017_cronjobs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171027_cronjobs_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171204_skillweight;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_1_aliases;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_3_user_prefs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_4_qabydate;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180113_encrpwd;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180405_agentenlarge;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180411_fbactions;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180414_extrefs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver191004_syncprotections;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver200406_links;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver200408_links;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201013_replace_old_data_blocks;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201016_upgrade_saved_reports;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201029_upgrade_export_jobs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201119_larger_wallboards_4956;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201222_autoanswer_4955;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver210215_editingkey_5045;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver220720_customblocks_5739;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230430_reactagentpage_6088;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230530_newCasesAndClientsFields_6195;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230530_newRelationshipField;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230606_1_fix_cases_clients_6312;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230606_2_remRelationshipsInteractions_6294;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230610_tab_item_notes_6314;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230625_stanza_generata_6333;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230811_dimensioni_campo_5933;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs all DB updaters, starting from the current DB version and
 * applying each updater that matches it until none applies any more.
 */
public class dbUpdater {

	/**
	 * Collects the description rows of every matched updater; as an instance field that is never
	 * cleared, a second doUpdate on the same object returns the first run's rows too.
	 */
	LTable ltResults   = new LTable();
	/**
	 * Stays null until setJdbcUri is called; doUpdate, doOptimize and optimizeQLogOpenCallsTable
	 * all pass it to dbt.connect.
	 */
	String stJdbcUri   = null;
	/**
	 * One DbTools instance serves both the version reads and writes here and, through setDbTools,
	 * every updater that runs, so they all work against what this object connected.
	 */
	DbTools dbt        = new DbTools();

	private static final Logger logger = LoggerFactory.getLogger(dbUpdater.class);

	/**
	 * Creates new updater instances on every call, so per-updater results such as isUpdateOk never
	 * carry over between calls. The list need not be sorted by version, because updaters are
	 * matched on getUpdatesOn rather than on position. Position only sets the order within one
	 * pass.
	 */
	public static ArrayList getUpdateSuite() {
		ArrayList alRet = new ArrayList();
		alRet.add(new Ver120());
		alRet.add(new Ver140b1());
		alRet.add(new Ver140b2());
		alRet.add(new Ver143b4());
		alRet.add(new Ver144());
		alRet.add(new Ver145());
		alRet.add(new Ver150());
		alRet.add(new Ver151());
		alRet.add(new Ver152());
		alRet.add(new Ver153b1());
		alRet.add(new Ver160());
		alRet.add(new Ver160S2());
		alRet.add(new Ver160S3());
		alRet.add(new Ver160S4());
		alRet.add(new Ver160S5());
		alRet.add(new Ver160S6());
		alRet.add(new Ver160S7_tab_qm_reports());
		alRet.add(new Ver160S8());
		alRet.add(new Ver160S9());
		alRet.add(new Ver160_3_Index_ByHotdesking());
		alRet.add(new Ver163());
		alRet.add(new Ver161S1());
		alRet.add(new Ver161S2());
		alRet.add(new Ver161S3());
		alRet.add(new Ver161S4());
		alRet.add(new Ver161S5());
		alRet.add(new Ver161S6());
		alRet.add(new Ver161S7());
		alRet.add(new Ver161S8());
		alRet.add(new Ver161S9());
		alRet.add(new Ver161S10());
		alRet.add(new Ver161S11());
		alRet.add(new Ver170_1());
		alRet.add(new Ver170_2());
		alRet.add(new Ver170_3());
		alRet.add(new Ver171_1());
		alRet.add(new Ver172_1_aliases());
		alRet.add(new Ver172_2());
		alRet.add(new Ver172_3_user_prefs());
		alRet.add(new Ver172_4_qabydate());
		alRet.add(new Ver120322());
		alRet.add(new Ver120901());
		alRet.add(new Ver130301());
		alRet.add(new Ver1304_merge_IMM21());
		alRet.add(new Ver130806_IMM22_1());
		alRet.add(new Ver130815_IMM22_2());
		alRet.add(new Ver130501());
		alRet.add(new Ver130502());
		alRet.add(new Ver130503());
		alRet.add(new Ver1312_queueurl());
		alRet.add(new Ver1403_def_agserver());
		alRet.add(new Ver1403_def_qlog_types());
		alRet.add(new Ver140604_fx1992());
		alRet.add(new Ver140604_fx2387());
		alRet.add(new Ver141001_fx2388());
		alRet.add(new Ver141001_I24_1());
		alRet.add(new Ver141001_I24_2());
		alRet.add(new Ver141001_I24_3());
		alRet.add(new Ver141001_I24_4());
		alRet.add(new Ver141001_I24_5());
		alRet.add(new Ver141001_I24_6());
		alRet.add(new Ver150204_1());
		alRet.add(new Ver150209_newtab_skills());
		alRet.add(new Ver150209_sqs());
		alRet.add(new Ver151001_known_numbers());
		alRet.add(new Ver151008_b3035());
		alRet.add(new Ver160823_b3142());
		alRet.add(new Ver170201_b3326());
		alRet.add(new Ver170429_wallboards());
		alRet.add(new Ver170613_wallboard_data());
		alRet.add(new Ver171017_cronjobs());
		alRet.add(new Ver171027_cronjobs_2());
		alRet.add(new Ver171204_skillweight());
		alRet.add(new Ver180113_encrpwd());
		alRet.add(new Ver180405_agentenlarge());
		alRet.add(new Ver180411_fbactions());
		alRet.add(new Ver180414_extrefs());
		alRet.add(new Ver191004_syncprotections());
		alRet.add(new Ver200406_links());
		alRet.add(new Ver200408_links());
		alRet.add(new Ver201013_replace_old_data_blocks());
		alRet.add(new Ver201016_upgrade_saved_reports());
		alRet.add(new Ver201029_upgrade_export_jobs());
		alRet.add(new Ver201119_larger_wallboards_4956());
		alRet.add(new Ver201222_autoanswer_4955());
		alRet.add(new Ver210215_editingkey_5045());
		alRet.add(new Ver220720_customblocks_5739());
		alRet.add(new Ver230430_reactagentpage_6088());
		alRet.add(new Ver230530_newCasesAndClientsFields_6195());
		alRet.add(new Ver230530_newRelationshipField());
		alRet.add(new Ver230606_1_fix_cases_clients_6312());
		alRet.add(new Ver230606_2_remRelationshipsInteractions_6294());
		alRet.add(new Ver230610_tab_item_notes_6314());
		alRet.add(new Ver230625_stanza_generata_6333());
		alRet.add(new Ver230811_dimensioni_campo_5933());
		return alRet;
	}

	/**
	 * Returns the accumulated result table; exceptions from connecting, reading the version or
	 * from an updater propagate and stop the run part way, leaving any versions already set in
	 * place.
	 */
	public LTable doUpdate() throws TechException {
		ArrayList alUpdaters = dbUpdater.getUpdateSuite();

		dbt.connect(stJdbcUri);
		// The starting version read from the database decides which updater can match first;
		// nothing before this point changes it.
		int iCurrVer = dbt.getDBVersion();

		boolean bFatto = false;
		// Example: with the DB at 5, entry 3 going 6 to 7 and entry 10 going 5 to 6, pass one
		// skips entry 3, runs entry 10 and sets 6. Pass two runs entry 3 and sets 7, and pass
		// three matches nothing, so the loop ends. Every successful updater must move the version
		// to one that no chain of updaters leads back from; otherwise each pass finds another
		// match.
		do {
			// Reset at the start of each pass so the loop stops after the first pass in which no
			// updater succeeded.
			bFatto = false;
			for (int k = 0; k < alUpdaters.size(); k++) {
				BasicUpdater upd = (BasicUpdater) alUpdaters.get(k);
				// Logs every entry on every pass, including those that do not match the current
				// version.
				logger.info("Updater #" + upd.getClassName()
					+ " from " + upd.getUpdatesOn() + " DB version: " + iCurrVer);

				// Exact equality: an updater runs only when the stored version is precisely its
				// starting version, never when the DB is already past it.
				if (upd.getUpdatesOn() == iCurrVer) {
					logger.info(upd.getClassName());

					// Must come before doUpdate so the updater works through the same DbTools
					// instance that holds the connection.
					upd.setDbTools(dbt);
					upd.doUpdate();
					// The outcome is read only after both the update and the sanity check have
					// run.
					upd.checkSanity();

					logger.info("Fatto fino a sanity");
					logger.info("Ok:"+upd.isUpdateOk() + " - HasRun: "+upd.hasAlreadyRun());

					if (upd.isUpdateOk()) {
						logger.info("Set version to :" + upd.getDbVersionAfter());
						// Writes the new version before any later entry in this pass is compared,
						// so a following updater that starts from this version can run in the same
						// pass.
						dbt.setDBVersion(upd.getDbVersionAfter());
						// Re-reads the version from the database instead of reusing
						// getDbVersionAfter, so the comparisons that follow use the value actually
						// stored.
						iCurrVer = dbt.getDBVersion();
						bFatto = true;			// So we can iterate
					}

					// Appended whether or not the update succeeded, so rows from a failed updater
					// also reach the caller. Its version stays unchanged, and with no other
					// success the loop ends after this pass.
					ltResults.concat(upd.getUpdateDescr());
				}
			}
		} while (bFatto == true);

		// Returns the shared instance table, not a copy built for this call.
		return ltResults;
	}

	/**
	 * Only stores the URI; connecting happens later, inside doUpdate and doOptimize.
	 */
	public void setJdbcUri(String uri){
		logger.info(uri);
		stJdbcUri = uri;
	}

	/**
	 * Builds one row per table with the label in column 0 and the status in column 1, then appends
	 * the single qlog_opencalls row.
	 */
	public LTable doOptimize() throws TechException {
		LTable LT = new LTable();

		// Tables names to optimize
		String[] vTables = new String[] {
			"agaw_alarms",
			"agaw_dati",
			"agaw_logs",
			"agaw_runs",
			"agenti_noti",
			"agent_groups",
			"agent_history",
			"arch_classes",
			"arch_syslog",
			"arch_users",
			"broadcast_msg",
			"call_status",
			"code_possibili",
			"dnis",
			"export_calls",
			"export_jobs",
			"ivr",
			"locations",
			"oq_calls",
			"oq_notes",
			"oq_queues",
			"pause_codes",
			"prl_notes",
			"qa_comments",
			"qa_data",
			"qa_forms",
			"qa_forms_items",
			"qa_forms_items_attr",
			"qa_perftrack_rulegroups",
			"qa_perftrack_rules",
			"qm_reports",
			"qm_tasks",
			"queue_log",
			"record_tags",
			"user_prefs",
			"export_reports",
			"call_features",
			"call_tags",
			"qm_cbts",
			"skills",
			"qm_queries",
			"known_numbers",
			"rt3_wallboards",
			"record_links"
		};

		// Connects once for the whole list; the qlog_opencalls step connects again on its own.
		dbt.connect(stJdbcUri);

		// This optimizes all tables
		for (int i = 0; i < vTables.length; i++) {
			String stT = vTables[i];
			String stStatus = "OK";

			// ANALYZE TABLE and OPTIMIZE TABLE are MySQL statements; the table name is joined in
			// from the fixed array above, with no quoting.
			try {
				dbt.execSQL("ANALYZE TABLE "  + stT);
				dbt.execSQL("OPTIMIZE TABLE " + stT);
			} catch (Exception e) {
				stStatus = "KO";
				throw new TechException(e.toString());
			}

			// Appends after the last row: after two tables numRows is 2, so the third table goes
			// in row 2.
			int iRow = LT.numRows();
			LT.putS(iRow, 0, "Optimizing table " + stT);
			LT.putS(iRow, 1, stStatus);
		}

		// Optimize opencalls table
		LT.concat(optimizeQLogOpenCallsTable());

		// Holds one row per listed table followed by the qlog_opencalls row.
		return LT;
	}

	/**
	 * Do maintenance on special QLog opencalls table
	 */
	private LTable optimizeQLogOpenCallsTable() throws TechException {
		// Yields a one-row table: label in column 0, status in column 1.
		LTable ltRes = new LTable();
		String stStatus = "OK";
		try {
			dbt.connect(stJdbcUri);

			// When the table does not exist nothing is executed, yet the row below still reports
			// OK.
			if (dbt.tableExists("qlog_opencalls")) {
				// Delete opencalls older than a day
				Calendar cal = Calendar.getInstance();
				// Moves the cutoff back one day from now, so a run at 10:00 deletes rows last
				// updated before 10:00 on the previous day; add rolls across a year boundary
				// correctly.
				cal.add(Calendar.DAY_OF_YEAR, -1);

				// The pattern yields a zero-padded, year-first text that the database reads as a
				// datetime literal for the comparison with lastUpd.
				String stDt = U.gtData("yyyy-MM-dd HH:mm:ss", cal.getTime());
				// Backtick quoting is MySQL syntax; the date is inlined as a string literal
				// instead of being bound as a parameter.
				String stSql = "DELETE FROM `qlog_opencalls` WHERE `qlog_opencalls`.`lastUpd` < '" + stDt + "'";

				dbt.execSQL(stSql);

				// Analyze and optimize run after the delete, so they act on the pruned table.
				dbt.execSQL("ANALYZE TABLE qlog_opencalls");
				dbt.execSQL("OPTIMIZE TABLE qlog_opencalls");
			}
		} catch (Exception e) {
			// Rethrown like the per-table failures, so this row is never produced on error.
			stStatus = "KO";
			throw new TechException(e.toString());
		}

		ltRes.putS(0, 0, "Optimizing table qlog_opencalls");
		ltRes.putS(0, 1, stStatus);

		return ltRes;
	}


	/**
	 * Returns the largest target version across a fresh suite, whether or not any updater chain
	 * reaches it from the current DB version. Example: targets of 3, 9 and 7 give 9. It returns 0
	 * only if no target is above 0.
	 */
	public static int getMaximumUpdateVersion(){
		int iMax = 0;
		ArrayList alUpdaters = dbUpdater.getUpdateSuite();
		for (int k = 0; k < alUpdaters.size(); k++) {
			BasicUpdater upd = (BasicUpdater) alUpdaters.get(k);
			if (upd.getDbVersionAfter() > iMax) iMax = upd.getDbVersionAfter();
		}
		return iMax;
	}

}
