/*
 * Keeps a SQLite log of backup operations: one operation row per run, opened by onOperationStart
 * and closed by onOperationEnd, plus entry rows holding that run's messages and linked by
 * operation_id. All methods share one SQLiteOpenHelper, which creates or upgrades the schema on
 * first database access. Callers get raw Cursors and must close them. purge trims everything older
 * than 30 days and vacuums the file when anything was removed.
 */
package com.belvirix.backup.logs;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class OperationLog {

	/**
	 * Column names of the operation table, also used by callers to read the returned cursors.
	 */
	public static final String _ID = "_id";
	public static final String FILENAME = "filename";
	public static final String FILESIZE = "filesize";
	public static final String TYPE = "type";
	public static final String SUCCESS = "success";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";

	public static final String DATABASE_NAME = "logs.db";
	
	public static final String OPERATION_TABLE = "operation";
	public static final String ENTRY_TABLE = "entry";

	/**
	 * Column names of the entry table; its _ID shadows the outer constant, which has the same
	 * text.
	 */
	public class Entry {

		public static final String _ID = "_id";
		public static final String OPERATION_ID = "operation_id";
		public static final String LEVEL = "level";
		public static final String TAG = "tag";
		public static final String MESSAGE = "message";
		public static final String TIME = "time";
	}

	private static String LOG_TAG = "OperationLog";
	
	private SQLiteOpenHelper sqlOpenHelper;

	public OperationLog(Context context) {
		sqlOpenHelper = new DatabaseHelper(context);
	}

	public void close() {
		sqlOpenHelper.close();
	}

	/**
	 * Newest operation first, so LogHelper.getCurrentOperationID can check only the first row for
	 * a missing end_time to find a run left open.
	 */
	public Cursor getOperationRowIDs() throws SQLException {
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query(OPERATION_TABLE, new String[] { _ID, END_TIME }, null,
						null, null, null, _ID + " DESC");
		return cursor;
	}

	/*
	 * Returns the ID of the last inserted row after an insert statement
	 * finishes
	 */
	private long getLastInsertedRowID(SQLiteDatabase db) throws SQLException {
		// last_insert_rowid() is per connection, so this must run on the same db the insert used,
		// right after it.
		Cursor cursor = db.rawQuery(
				"select last_insert_rowid() as lirID", null);
		cursor.moveToFirst();
		long ret = cursor.getLong(cursor.getColumnIndexOrThrow("lirID"));
		cursor.close();
		return ret;
	}

	/** OPERATION FUNCTIONS **/
	public long onOperationStart(String filename, int type) throws SQLException,
			IllegalArgumentException {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(OPERATION_TABLE)
				.append(" (");
		sb.append(FILENAME).append(",");
		sb.append(TYPE).append(",");
		sb.append(START_TIME).append(",");
		sb.append(SUCCESS).append(") values (");
		// File name is passed as a bound argument
		sb.append("?, ");
		// The type is written as a quoted literal, and only the filename is bound through the ?
		// argument. Success starts at 0 until onOperationEnd sets it.
		sb.append("'").append(type).append("', ");
		sb.append("DATETIME('NOW'), ");
		sb.append("0);");

		SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
		db.execSQL(sb.toString(), new Object[] { filename });

		return getLastInsertedRowID(db);
	}

	public long addOperationEntry(long operationID, String tag, String message, int level) throws SQLException {
		// Single quotes in the tag and message become '|', since both are spliced between single
		// quotes in the SQL built below; for example, a message it's done is stored as it|s done.
		String tagstr = tag.replaceAll("'", "|");
		String messagestr = message.replaceAll("'", "|");

		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(ENTRY_TABLE)
				.append(" (");
		sb.append(Entry.OPERATION_ID).append(",");
		sb.append(Entry.TAG).append(",");
		sb.append(Entry.MESSAGE).append(",");
		sb.append(Entry.LEVEL).append(",");
		sb.append(Entry.TIME).append(") values (");
		sb.append(operationID).append(", ");
		sb.append("'").append(tagstr).append("', ");
		sb.append("'").append(messagestr).append("', ");
		sb.append(level).append(", ");
		sb.append("DATETIME('NOW')");
		sb.append(");");
		
		SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
		db.execSQL(sb.toString());

		return getLastInsertedRowID(db);
	}

	public void onOperationEnd(long id, long filesize, boolean success) throws SQLException {

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(OPERATION_TABLE).append(" SET ");

		//Optional parameter
		if (filesize != Integer.MIN_VALUE) {
			sb.append(FILESIZE).append("=").append(filesize).append(", ");
		}

		sb.append(END_TIME).append("=DATETIME('NOW'), ");
		sb.append(SUCCESS).append("=").append(success ? 1 : 0);
		sb.append(" WHERE ").append(_ID).append("=").append(id);
		sb.append(";");

		SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
		db.execSQL(sb.toString());
	}

	public void onOperationEnd(long operation_id, boolean success) throws SQLException {
		this.onOperationEnd(operation_id, Integer.MIN_VALUE, success);
	}

	/** PUBLIC QUERY FUNCTIONS **/

	public Cursor getOperationLogs(int type) throws SQLException {
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(OPERATION_TABLE);

		//Optional parameter
		if(type != 0) qb.appendWhere(TYPE + "=" + type);
		
		// Type 0 means no filter, so every operation is returned, newest start_time first.
		return qb.query(db, null, null, null, null, null, START_TIME + " DESC");
	}

	public Cursor getOperationLogMessageDetails(int operation_id) throws SQLException {
		// Only the message column is projected here; getOperationLogDetails passes null to get
		// every column.
		return this.getOperationLogMessageDetails(operation_id, new String[] {Entry.MESSAGE});
	}

	public Cursor getOperationLogDetails(int operation_id) throws SQLException {
		return this.getOperationLogMessageDetails(operation_id, null);
	}

	protected Cursor getOperationLogMessageDetails(int operation_id, String[] projections) throws SQLException {
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(ENTRY_TABLE);
		qb.appendWhere(Entry.OPERATION_ID + "=" + operation_id);
		
		// Entries come back in time order, oldest first.
		return qb.query(db, projections, null, null, null, null, Entry.TIME);
	}

	public void deleteAllOperationLogs() throws SQLException {
		SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
		// Clears every row of both tables, so all operations and their messages go together.
		db.delete(OPERATION_TABLE, null, null);
		db.delete(ENTRY_TABLE, null, null);
	}

	public Cursor query(String tables, String[] projection, String selection, 
			String[] selectionArgs, String groupBy, String having, String sortOrder) throws SQLException 
	{
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tables);

		return qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
	}

	public Cursor query(String tables, String[] projection, String selection, 
			String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) throws SQLException 
	{
		SQLiteDatabase db = sqlOpenHelper.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tables);

		return qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
	}

	public void purge() throws SQLException {
		Log.i(LOG_TAG,"Starting logging database purge");

		boolean doVacuum = false;

		SQLiteDatabase db = sqlOpenHelper.getWritableDatabase();
		// Collects the ids of operations started more than 30 days ago, so their entries can be
		// removed before the operation rows themselves are deleted below.
		Cursor cursor = db.rawQuery("select _id from operation where julianday(start_time) < julianday(datetime('now'))-30", null);
		
		//	Delete log entries associated with operation log that is older than 30 days
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			int opperation_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));			
			// Each matching id removes all of its entries, and doVacuum is set even when no entry
			// existed.
			db.delete(ENTRY_TABLE, Entry.OPERATION_ID + "=" + opperation_id, null);
			doVacuum = true;
		}
		
		//	Delete operation logs that are older than 30 days
		int reply = db.delete(OPERATION_TABLE, "julianday(start_time) < julianday(datetime('now'))-30", null);
		if (reply > 0) {
			doVacuum = true;
		}
		
		//	Delete standalone log entries that are over 30 days old
		reply = db.delete(ENTRY_TABLE, "julianday(time) < julianday(datetime('now'))-30 and operation_id=-1", null);
		if (reply > 0) {
			doVacuum = true;
		}		

		cursor.close();

		if(doVacuum) {
			Log.w(LOG_TAG,"Logging database purged");
			// VACUUM rebuilds the file to reclaim the space freed by the deletes; it is skipped
			// when nothing was removed.
			db.execSQL("vacuum");
		}
		Log.i(LOG_TAG,"Purge complete");
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
		 */
		private static final int DATABASE_VERSION = 2;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(LOG_TAG,"Creating operations database");
			// Drops any existing tables first, so a call from onUpgrade rebuilds from empty.
			dropTables(db);
			db.execSQL("CREATE TABLE " + OPERATION_TABLE + " ("
					+ _ID + " INTEGER PRIMARY KEY,"
					+ FILENAME + " TEXT,"
					+ FILESIZE + " INTEGER,"
					+ TYPE + " SMALLINT,"
					+ SUCCESS + " TEXT,"
					+ START_TIME + " DATETIME,"
					+ END_TIME + " DATETIME"
					+ ");");

			db.execSQL("CREATE TABLE " + ENTRY_TABLE + " ("
					+ Entry._ID + " INTEGER PRIMARY KEY,"
					+ Entry.OPERATION_ID + " INTEGER,"
					+ Entry.LEVEL + " INTEGER,"
					+ Entry.MESSAGE + " TEXT,"
					+ Entry.TIME + " DATETIME,"
					+ Entry.TAG + " TEXT"
					+ ");");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(LOG_TAG,
					"Upgrading operations database from version " + oldVersion
							+ " to " + newVersion);
			// Only databases older than version 2 are rebuilt, discarding all their logs and the
			// old log table; any other upgrade leaves the data as it is.
			if (oldVersion < 2) {
				Log.w(LOG_TAG,
						"Upgrading database from version " + oldVersion + " to "
								+ newVersion + ", which will destroy all old data");
				//	Drop redundant log table
				db.execSQL("DROP TABLE IF EXISTS log");
				dropTables(db);
				onCreate(db);
			}
		}

		protected void dropTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + OPERATION_TABLE);
		}
	}

}
