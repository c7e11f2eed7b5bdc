/*
 * Stores cache entries in one SQLite table shared by all locations. Each instance reads and
 * updates only rows whose location_name equals its own location name. Every operation opens the
 * database through the helper, runs one query, insert, update or delete, and closes it in a
 * finally block, so no connection is held between calls. Rows start as uploading on insert and
 * later move to complete, failed or cancelled, matched by filename.
 */
package com.belvirix.cachemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.ImageFileStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class CacheManagerEntries {
	private static final Logger logger = Logger
			.getLogger(CacheManagerEntries.class.getName());

	private static final String CACHE_ENTRIES_TABLE_NAME = "cache_entries";

	private final File cacheDir;
	private final String locationName;
	private DatabaseHelper openHelper;

	public static final String _ID = "_id";
	/**
	 * Integer codes kept in the status column. CacheStatus.fromInt maps them back and throws for
	 * any other value, so a row holding another code makes getEntries fail.
	 */
	public static final int STATUS_UPLOADING = 1;
	public static final int STATUS_COMPLETE = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_CANCELLED = 4;

	public static final String STATUS = "status";
	public static final String LOCATION_ID = "location_id";

	public static final String LOCATION_NAME = "location_name";
	public static final String LOCATION_FILENAME = "location_filename";

	public CacheManagerEntries(Context context, String locationName,
			File cacheDir) {
		this.locationName = locationName;
		this.cacheDir = cacheDir;
		openHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns this location's rows, each built with the given strategy and this instance's cache
	 * folder. The list is empty when no row matches, and its order is not set by the query.
	 */
	public List<CacheEntry> getEntries(ImageFileStrategy imageFileStrategy) throws IOException {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(CACHE_ENTRIES_TABLE_NAME);

		SQLiteDatabase db = null;
		Cursor c = null;

		ArrayList<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();

		try {
			db = openHelper.getReadableDatabase();
			// Retries once: if the first handle is not open, it is closed and requested again, and
			// an IOException is thrown if the second is also closed.
			if (!db.isOpen()) {
				db.close();

				db = openHelper.getReadableDatabase();
				
				if (!db.isOpen())
					throw new IOException("Failed to open database to read cache entries");
			}
				
			c = qb.query(db, new String[] { _ID, LOCATION_ID,
					LOCATION_FILENAME, STATUS }, LOCATION_NAME + " = ?",
					new String[] { locationName }, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {

						int id = c.getInt(c.getColumnIndexOrThrow(_ID));
						String locationId = c
								.getString(c.getColumnIndexOrThrow(LOCATION_ID));
						// The filename column becomes the entry's location name, which sync
						// matches against server display names.
						String localName = c
								.getString(c.getColumnIndexOrThrow(LOCATION_FILENAME));
						int status = c.getInt(c.getColumnIndexOrThrow(STATUS));

						CacheEntry entry = new CacheEntry(id, locationId,
								localName, CacheStatus.fromInt(status),
								cacheDir, imageFileStrategy);
						cacheEntries.add(entry);
						logger.finer("Cache Entry: " + entry);

					} while (c.moveToNext());
				}
			}

		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return cacheEntries;
	}

	/**
	 * Adds an uploading row. The generated id it returns becomes the base name of the entry's
	 * local files. insertOrThrow raises SQLException on failure instead of returning -1.
	 */
	public CacheEntry insert(ImageFileInfo imageFileInfo) {
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(LOCATION_NAME, locationName);
			values.put(LOCATION_ID, imageFileInfo.getLocationId());
			values.put(LOCATION_FILENAME, imageFileInfo.getDisplayName());
			values.put(STATUS, STATUS_UPLOADING);

			long id = db.insertOrThrow(CACHE_ENTRIES_TABLE_NAME, null, values);

			return new CacheEntry(id,
					imageFileInfo.getLocationId(),
					imageFileInfo.getDisplayName(), CacheStatus.Uploading,
					cacheDir, imageFileInfo.getImageFileStrategy());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Removes only this location's rows; files on disk are left as they are.
	 */
	public void clear() {
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.delete(CACHE_ENTRIES_TABLE_NAME,
					LOCATION_NAME + "=?", new String[]{locationName});
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes by primary key alone, without the location filter, and leaves the files untouched.
	 * An id with no row deletes nothing.
	 */
	public void remove(long id, ImageFileStrategy imageFileStrategy)
			throws IOException {
		
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			
			db.delete(CACHE_ENTRIES_TABLE_NAME,
					_ID + " = ?", new String[]{Long.toString(id)});
			
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void uploadFailed(String locationFilename) {
		logger.fine("uploadFailed: " + locationFilename + " to status " + STATUS_FAILED);
		uploadStatus(locationFilename, STATUS_FAILED, null);
	}
	
	public void uploadCancelled(String locationFilename) {
		logger.fine("uploadCancelled: " + locationFilename + " to status " + STATUS_CANCELLED);
		uploadStatus(locationFilename, STATUS_CANCELLED, null);
	}
	
	public void uploadComplete(String locationFilename, String locationId)  {
		logger.fine("uploadComplete: " + locationFilename + "->" + locationId + " to status " + STATUS_COMPLETE);
		uploadStatus(locationFilename,  STATUS_COMPLETE, locationId);
	}
	
	/**
	 * Updates every row of this location with that filename, so duplicate filenames all change
	 * together. A null or empty locationId keeps the stored id. If no row matches, nothing changes
	 * and no error is raised.
	 */
	protected void uploadStatus(String locationFilename, int status, String locationId)  {
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(locationId)) {
				values.put(CacheManagerEntries.LOCATION_ID,
						locationId);
			}
			values.put(CacheManagerEntries.STATUS,
					status);
			
			db.update(
					CACHE_ENTRIES_TABLE_NAME,
					values,
					CacheManagerEntries.LOCATION_NAME
							+ " = ? AND "
							+ CacheManagerEntries.LOCATION_FILENAME
							+ " = ?",
					new String[] { locationName,
							locationFilename });
			
			logger.fine("Cache Manager "
					+ locationFilename + " status changed to " + status);
			
		}  finally {
			
			if (db != null)
				db.close();
		}

	}

	
	/**
	 * Only version 1 exists. onCreate and onUpgrade both run the same CREATE TABLE IF NOT EXISTS,
	 * so an upgrade leaves an existing table's columns unchanged.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "cachemanager.db";
		private static final int DATABASE_VERSION = 1;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			updateDatabase(db, 0, DATABASE_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			updateDatabase(db, oldVersion, newVersion);
		}

		private static void updateDatabase(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// An INTEGER PRIMARY KEY column aliases SQLite's rowid, which is the id insertOrThrow
			// returns.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ CACHE_ENTRIES_TABLE_NAME + " (" + _ID
					+ " INTEGER PRIMARY KEY,"
					+ LOCATION_NAME + " TEXT NOT NULL,"
					+ LOCATION_ID + " TEXT,"
					+ LOCATION_FILENAME + " TEXT," + STATUS
					+ " INTEGER NOT NULL" + ");");
		}
	}
}
