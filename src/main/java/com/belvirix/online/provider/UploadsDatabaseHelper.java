/*
 * Builds and migrates the SQLite schema for uploads and their parts. A new database is treated as
 * an upgrade from version 0, so onCreate and onUpgrade share one path. That path applies each
 * version step in order up to DATABASE_VERSION. Version 1 creates the upload and part tables, plus
 * a trigger that removes a deleted upload's parts.
 */
package com.belvirix.online.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

/**
 * Helper class for managing uploads database creation/upgrade.
 * Will create UPLOAD and Part tables. 
 */
public class UploadsDatabaseHelper extends SQLiteOpenHelper { 
	private static final Logger logger = Logger.getLogger(UploadsDatabaseHelper.class.getName());
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which walks every step between the
	 * stored version and the new one.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "uploads.db";

	public UploadsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.finest("Creating new uploads database");
		// Starting from 0 makes the loop run upgradeTo(1) and then upgradeTo(2), so a fresh
		// install passes through the same steps as an upgrade.
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		logger.finest("Upgrading uploads database from " + oldVer + " to "
				+ newVer);
		int dbVersion = oldVer;
		// The increment comes first, so the old version's own step is never rerun. For example,
		// going from 1 to 2 runs only upgradeTo(2).
		while (dbVersion < newVer) {
			dbVersion += 1;
			upgradeTo(db, dbVersion);
		}

	}

	/**
	 * Upgrades the database to a specific version.
	 */
	private void upgradeTo(SQLiteDatabase db, int version) {
		// Versions without a case apply no change.
		switch (version) {
		case 1:
			createBaseTables(db);
			break;
		}
	}

	/**
	 * Creates all base tables for the uploads database.
	 */
	private void createBaseTables(SQLiteDatabase db) {
		// Dropping first lets this step run on a database that already has these tables, but their
		// rows are lost.
		db.execSQL("DROP TABLE IF EXISTS upload");
        db.execSQL("CREATE TABLE upload("
                   +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                   + "title TEXT, "
                   + "description TEXT, "
                   + "destination TEXT NOT NULL, "
                   + "data TEXT, "
                   + "status INTEGER NOT NULL, "
                   + "bytes_uploaded BIGINT, "
                   + "total_bytes BIGINT, "
                   + "numfailed INTEGER, "
                   + "lastmodified INTEGER, "
                   + "retryafter INTEGER, "
                   + "error_msg TEXT, "
                   + "allowed_network_types INTEGER NOT NULL DEFAULT 0, "
                   + "allow_roaming INTEGER NOT NULL DEFAULT 0, "
                   + "visibility INTEGER, "
                   + "notificationpackage TEXT"
                   +");");

        db.execSQL("DROP TABLE IF EXISTS part");
        db.execSQL("CREATE TABLE part("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "upload_id INTEGER NOT NULL, "
                    + "status TEXT NOT NULL, "
                    + "data TEXT, "
                    + "bytes_uploaded BIGINT, "
                    + "total_bytes BIGINT, "
                    + "created_date INTEGER, "
                    + "local_path TEXT NOT NULL"
                    + ");");
        
        db.execSQL("DROP TRIGGER IF EXISTS upload_deleted;");
        // Fires before each upload row is deleted and removes its parts, so part rows do not
        // outlive their upload through this path.
        db.execSQL("CREATE TRIGGER upload_deleted "
        		+ "   BEFORE DELETE ON upload"
        		+ " BEGIN"
        		+ "    DELETE FROM part"
        		+ "     WHERE upload_id = OLD._id;"
        		+ " END");
	}

	/**
	 * Adds a column to a SQLite table.
	 */
	private void addColumn(SQLiteDatabase db, String dbTable,
			String columnName, String columnDefinition) {
		// Joins the arguments into ALTER TABLE text; for example, ('part', 'note', 'TEXT') gives
		// 'ALTER TABLE part ADD COLUMN note TEXT'.
		db.execSQL("ALTER TABLE " + dbTable + " ADD COLUMN " + columnName + " "
				+ columnDefinition);
	}
	
    /**
     * Table names used by the provider. They must match the CREATE TABLE names above.
     */
    public interface Tables {
        public static final String UPLOAD = "upload";
        public static final String PART = "part";
    }


}
