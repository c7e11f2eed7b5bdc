/*
 * Persists per-upload attempt counts in a private SQLite table, so the state survives between
 * separate uploadFile calls. Every public operation opens a writable database from DatabaseHelper
 * and closes it in a finally block, so no connection is held between calls. Rows are keyed by an
 * autoincrement _id and looked up by the upload UUID. getOrCreateUpload creates a row the first
 * time a UUID is seen, retry and delete then address that row by _id, and clearOldEntries removes
 * rows by age.
 */
package com.belvirix.onlineservice.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.belvirix.android.content.CursorUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TestUploads {
	
    private static final Logger logger = Logger.getLogger(TestUploads.class.getName());
	
	private static final String COLUMN_CREATED_DATE = "created_date";
	private static final String COLUMN_RETRY = "retry";
	private static final String COLUMN_UUID = "uuid";
	private static final String COLUMN_ID = "_id";
	private static final String UPLOADS_TABLE = "uploads";	
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "test_uploads.db";
	/**
	 * 86,400,000 ms per day times ten gives 864,000,000 ms, and the l suffixes keep the arithmetic
	 * in long.
	 */
	private static final long TEN_DAYS_IN_MILLI = 86400000l * 10l;
	
	private DatabaseHelper dbHelper;

	public TestUploads(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
	
	TestUploadContext getOrCreateUpload(String uuid) {
		SQLiteDatabase db = null;
        Cursor c = null;
        TestUploadContext result = null;
		try {
			db = dbHelper.getWritableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(UPLOADS_TABLE);
			
			// The schema does not make uuid unique, so if several rows share it, only the first
			// row the cursor returns is used.
			c = qb.query(db, null, COLUMN_UUID + "=?", new String[]{ uuid }, null, null, null);
			if(CursorUtils.moveToFirst(c)) {
				int id = c.getInt(c.getColumnIndex(COLUMN_ID));
				int retry = c.getInt(c.getColumnIndex(COLUMN_RETRY));
				long createdDate = c.getLong(c.getColumnIndex(COLUMN_CREATED_DATE));				
				
				result = new TestUploadContext(id, uuid, retry, createdDate);
				// Returning from inside try still runs the finally block, which closes both the
				// cursor and the database.
				return result;
			} else {
				result = new TestUploadContext(uuid);
				// insert returns the new rowid, or -1 if the insert fails, and either value
				// becomes the context's id.
				long id = insertUpload(db, result);						
				result.setId(id);
			}
		} finally {
			if(c != null) {
				c.close();
			}
			if(db != null) {
				db.close();
			}
		}
		return result;
	}

    /**
     * Clear all uploads older than 10 days old
     */
    public void clearOldEntries() {
    	SQLiteDatabase db = null;
    	try
    	{
    	    db = dbHelper.getWritableDatabase();
    	    // Removes rows created more than ten days before now. For example, with now at
    	    // 1,000,000,000 ms the cutoff is 136,000,000.
    	    long cutOff = (System.currentTimeMillis() - TEN_DAYS_IN_MILLI);
    	    int rowsAffected = db.delete(UPLOADS_TABLE, COLUMN_CREATED_DATE + " < ?", new String[] { Long.toString(cutOff) });

    	    logger.info("Cleared " + rowsAffected + " old test uploads");
    	}
    	finally
    	{
    		if (db != null)
    		{
    			db.close();
    		}
    	}
    }

	public void delete(TestUploadContext testContext) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(UPLOADS_TABLE, COLUMN_ID + " = ?", new String[]{ Long.toString(testContext.getId()) });			
		} finally {
			if(db != null) {
				db.close();
			}
		}
	}

	public void retry(TestUploadContext testContext) {
		// The in-memory count is incremented before the update, and its new absolute value is
		// written to the row rather than an increment expression.
		testContext.retry();
		
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(COLUMN_RETRY, testContext.getRetry());
			
			db.update(UPLOADS_TABLE, values, COLUMN_ID + " = ?", new String[]{ Long.toString(testContext.getId()) });				
		} finally {
			if(db != null) {
				db.close();
			}
		}
	}

	private long insertUpload(SQLiteDatabase db, TestUploadContext newUpload) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_UUID, newUpload.getUuid());
		values.put(COLUMN_RETRY, newUpload.getRetry());
		values.put(COLUMN_CREATED_DATE, newUpload.getCreatedDate());

		return db.insert(UPLOADS_TABLE, null, values);
	}	
	
	private final class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		    createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		    // An upgrade drops and recreates the table, which discards every tracked upload.
		    dropTable(db);
		    createTable(db);
		}

		private void createTable(SQLiteDatabase db) {
		    try {
		        db.execSQL("CREATE TABLE " + UPLOADS_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		        		COLUMN_UUID + " TEXT, " + 
		        		COLUMN_RETRY + " INTEGER, " +
		        		COLUMN_CREATED_DATE + " BIGINT);");
		    } catch (SQLException ex) {
		        logger.log(Level.SEVERE, "couldn't create table in online database", ex);
		        // Rethrown after logging so that opening the database fails instead of returning a
		        // database without the table.
		        throw ex;
		    }
		}

		private void dropTable(SQLiteDatabase db) {
		    try {
		        db.execSQL("DROP TABLE IF EXISTS " + UPLOADS_TABLE);
		    } catch (SQLException ex) {
		        logger.log(Level.SEVERE, "couldn't drop table in downloads database", ex);
		        throw ex;
		    }
		}
	}		
}
