package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;

/**
 * Base of every DB updater. An updater moves the database from version getUpdatesOn() to
 * getDbVersionAfter(); its statements go in runUpdate(). The helpers below run the statements and
 * remember what they create, so that checkSanity() can verify it afterwards.
 * Statements are written to be run again safely (IF NOT EXISTS / IF EXISTS), so an updater that
 * failed half-way can be retried.
 */
public abstract class BasicUpdater {

	/** The class holding every security key (seeded by Ver120). */
	public static final int ADMIN_CLASS_ID = 1;

	/** Standard audit and optimistic-lock columns of the tables edited by the paged editors. */
	public static final String SYS_FIELDS =
		  "  `sys_dt_creazione`   DATETIME NULL DEFAULT NULL,"
		+ "  `sys_user_creazione` INT NOT NULL DEFAULT 0,"
		+ "  `sys_dt_modifica`    DATETIME NULL DEFAULT NULL,"
		+ "  `sys_user_modifica`  INT NOT NULL DEFAULT 0,"
		+ "  `sys_optilock`       INT NOT NULL DEFAULT 0,";

	private final int iUpdatesOn;
	private final int iDbVersionAfter;
	private final String stDescr;

	protected DbTools dbt = null;

	private boolean bAlreadyRun = false;
	private boolean bUpdateOk = false;
	private String stStatus = "Not run";

	// What the helpers created, checked by checkSanity
	private final ArrayList<String> alTables = new ArrayList<String>();
	private final ArrayList<String[]> alColumns = new ArrayList<String[]>();
	private final ArrayList<String[]> alDroppedColumns = new ArrayList<String[]>();
	private final ArrayList<String[]> alIndexes = new ArrayList<String[]>();

	protected BasicUpdater(int updatesOn, int dbVersionAfter, String descr) {
		iUpdatesOn = updatesOn;
		iDbVersionAfter = dbVersionAfter;
		stDescr = descr;
	}

	/** The statements of this updater. */
	protected abstract void runUpdate() throws TechException;

	public String getClassName() {
		return getClass().getSimpleName();
	}

	public int getUpdatesOn() {
		return iUpdatesOn;
	}

	public int getDbVersionAfter() {
		return iDbVersionAfter;
	}

	public void setDbTools(DbTools t) {
		dbt = t;
	}

	/**
	 * Runs the update. A failing statement stops it and marks it KO; the exception is not passed
	 * on, so the caller only looks at isUpdateOk().
	 */
	public void doUpdate() throws TechException {
		bAlreadyRun = true;
		try {
			runUpdate();
			bUpdateOk = true;
			stStatus = "OK";
		} catch (Exception e) {
			bUpdateOk = false;
			stStatus = "KO: " + e.getMessage();
		}
	}

	/**
	 * Checks that every table, column and index the update created exists and that dropped
	 * columns are gone. Only an update that ran fine is checked; a failed check marks it KO.
	 */
	public void checkSanity() {
		if (!bUpdateOk) return;
		try {
			for (String t : alTables) {
				if (!dbt.tableExists(t)) throw new TechException("Table " + t + " is missing");
			}
			for (String[] c : alColumns) {
				if (!dbt.columnExists(c[0], c[1])) throw new TechException("Column " + c[0] + "." + c[1] + " is missing");
			}
			for (String[] c : alDroppedColumns) {
				if (dbt.columnExists(c[0], c[1])) throw new TechException("Column " + c[0] + "." + c[1] + " is still there");
			}
			for (String[] i : alIndexes) {
				if (!dbt.indexExists(i[0], i[1])) throw new TechException("Index " + i[1] + " on " + i[0] + " is missing");
			}
		} catch (TechException e) {
			bUpdateOk = false;
			stStatus = "KO (sanity): " + e.getMessage();
		}
	}

	public boolean isUpdateOk() {
		return bUpdateOk;
	}

	public boolean hasAlreadyRun() {
		return bAlreadyRun;
	}

	/**
	 * One row: column 0 the label (class, versions, description), column 1 the status.
	 */
	public LTable getUpdateDescr() {
		LTable lt = new LTable();
		lt.putS(0, 0, getClassName() + " (" + iUpdatesOn + " -> " + iDbVersionAfter + "): " + stDescr);
		lt.putS(0, 1, stStatus);
		return lt;
	}

	// ++++++++++ helpers for runUpdate ++++++++++

	protected void sql(String sql, Object... params) throws TechException {
		dbt.execSQL(sql, params);
	}

	/**
	 * CREATE TABLE with the given column and key definitions (no trailing comma), InnoDB, utf8mb4.
	 */
	protected void createTable(String table, String definitions) throws TechException {
		sql("CREATE TABLE IF NOT EXISTS `" + table + "` (" + definitions + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
		alTables.add(table);
	}

	protected void addColumn(String table, String column, String definition) throws TechException {
		sql("ALTER TABLE `" + table + "` ADD COLUMN IF NOT EXISTS `" + column + "` " + definition);
		alColumns.add(new String[] { table, column });
	}

	protected void modifyColumn(String table, String column, String definition) throws TechException {
		sql("ALTER TABLE `" + table + "` MODIFY COLUMN `" + column + "` " + definition);
		alColumns.add(new String[] { table, column });
	}

	protected void dropColumn(String table, String column) throws TechException {
		sql("ALTER TABLE `" + table + "` DROP COLUMN IF EXISTS `" + column + "`");
		alDroppedColumns.add(new String[] { table, column });
	}

	/** columns: the column list, e.g. "`a`, `b`" */
	protected void addIndex(String table, String index, String columns) throws TechException {
		sql("CREATE INDEX IF NOT EXISTS `" + index + "` ON `" + table + "` (" + columns + ")");
		alIndexes.add(new String[] { table, index });
	}

	protected void addUniqueIndex(String table, String index, String columns) throws TechException {
		sql("CREATE UNIQUE INDEX IF NOT EXISTS `" + index + "` ON `" + table + "` (" + columns + ")");
		alIndexes.add(new String[] { table, index });
	}

	/**
	 * Gives security keys to the administrators' class, each key once (keys are a space-separated
	 * list, as in arch_users.chiavi_utente).
	 */
	protected void grantAdminKeys(String... keys) throws TechException {
		for (String k : keys) {
			sql("UPDATE arch_classes SET chiavi = TRIM(CONCAT(chiavi, ' ', ?)) "
				+ " WHERE id_classe = ? AND LOCATE(CONCAT(' ', ?, ' '), CONCAT(' ', chiavi, ' ')) = 0",
				k, ADMIN_CLASS_ID, k);
		}
	}
}
