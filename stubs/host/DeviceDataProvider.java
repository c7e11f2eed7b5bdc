/*
 * Stand-in for the device's own content providers (contacts, sms, mms, call_log, calendar, browser, ...), which do not
 * exist under Robolectric, the app's host here. One SQLite database keeps what is inserted and answers queries, so
 * backup reads real rows and restore writes them back. A table is made for each authority and first path segment (for
 * media, the volume, type and kind: external/audio/media) on first use, and a column for each value or projected name
 * it has not seen yet; a numeric last segment is the row id.
 * The start and the tests register it under AUTHORITIES.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceDataProvider extends ContentProvider {
	/** The authorities of the device providers that the app's backup and restore providers use. */
	public static final String[] AUTHORITIES = { "com.android.contacts", "contacts", "sms", "mms", "mms-sms",
			"call_log", "com.android.calendar", "calendar", "browser", "com.android.browser", "telephony",
			"settings", "media", "com.android.launcher.settings" };

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "device-data.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Rows that belong to a parent row, as the MMS and media providers keep them: content://mms/ID/addr is the addr
	 * table's rows with msg_id = ID, content://mms/ID/part the part table's rows with mid = ID, and
	 * content://media/external/audio/playlists/ID/members the members table's rows with playlist_id = ID.
	 */
	private static final Map<String, String> CHILD_PARENT_COLUMNS = new HashMap<String, String>();
	static {
		CHILD_PARENT_COLUMNS.put("mms/addr", "msg_id");
		CHILD_PARENT_COLUMNS.put("mms/part", "mid");
		CHILD_PARENT_COLUMNS.put("media/members", "playlist_id");
	}

	/** The path segments that name a table: the media provider's volume, type and kind; one elsewhere. */
	private static int tableSegments(Uri uri) {
		return "media".equals(uri.getAuthority()) ? 3 : 1;
	}

	/** The index of the parent's id when the URI is PARENT/ID/CHILD[/ID] of a known child table, else -1. */
	private static int parentIndex(Uri uri) {
		List<String> segments = uri.getPathSegments();
		int index = 0;
		while (index < segments.size() && !isId(segments.get(index))) index++;
		return index + 1 < segments.size() && CHILD_PARENT_COLUMNS.containsKey(uri.getAuthority() + "/" + segments.get(index + 1))
				? index : -1;
	}

	/** The parent-id column when the URI is PARENT/ID/CHILD[/ID] of a known child table, else null. */
	private static String parentColumn(Uri uri) {
		int parent = parentIndex(uri);
		return parent < 0 ? null : CHILD_PARENT_COLUMNS.get(uri.getAuthority() + "/" + uri.getPathSegments().get(parent + 1));
	}

	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		int parent = parentIndex(uri);
		int named = 0;
		while (parent < 0 && named < Math.min(segments.size(), tableSegments(uri)) && !isId(segments.get(named))) named++;
		String name = uri.getAuthority();
		for (String segment : segments.subList(0, parent < 0 ? named : parent)) name += "_" + segment;
		if (parent >= 0) name += "_" + segments.get(parent + 1);
		return "t_" + name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	private static boolean isId(String segment) {
		return segment.matches("\\d+");
	}

	private static String rowSelection(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		String parent = parentColumn(uri);
		if (parent != null) {
			String byParent = parent + " = " + uri.getPathSegments().get(parentIndex(uri));
			if (uri.getPathSegments().size() > parentIndex(uri) + 2 && isId(last)) byParent += " AND _id = " + last;
			return selection == null ? byParent : byParent + " AND (" + selection + ")";
		}
		if (last == null || !isId(last)) return selection;
		String byId = "_id = " + last;
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	private SQLiteDatabase tableWith(String table, Set<String> columns) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Set<String> known = new HashSet<String>();
		Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (info.moveToNext()) known.add(info.getString(1));
		} finally {
			info.close();
		}
		for (String column : columns) {
			if (column.matches("[A-Za-z_][A-Za-z0-9_]*") && !known.contains(column))
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
		}
		return db;
	}

	private static Set<String> names(String[] projection) {
		Set<String> columns = new HashSet<String>();
		if (projection != null) for (String column : projection) columns.add(column);
		return columns;
	}

	/** A column that a selection or sort order names, and the table lacks, is added (empty) as the device's table has it. */
	private static boolean addMissingColumn(SQLiteDatabase db, String table, SQLiteException e) {
		Matcher m = Pattern.compile("no such column: (\\w+)").matcher(String.valueOf(e.getMessage()));
		if (!m.find()) return false;
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + m.group(1));
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = tableWith(table(uri), names(projection));
		while (true) {
			try {
				return db.query(table(uri), projection, rowSelection(uri, selection), selectionArgs, null, null, sortOrder);
			} catch (SQLiteException e) {
				if (!addMissingColumn(db, table(uri), e)) throw e;
			}
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		if (parentColumn(uri) != null) row.put(parentColumn(uri), Long.valueOf(uri.getPathSegments().get(parentIndex(uri))));
		SQLiteDatabase db = tableWith(table(uri), row.keySet());
		long id = db.insert(table(uri), "_id", row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = tableWith(table(uri), values.keySet());
		while (true) {
			try {
				return db.update(table(uri), values, rowSelection(uri, selection), selectionArgs);
			} catch (SQLiteException e) {
				if (!addMissingColumn(db, table(uri), e)) throw e;
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = tableWith(table(uri), new HashSet<String>());
		while (true) {
			try {
				return db.delete(table(uri), rowSelection(uri, selection), selectionArgs);
			} catch (SQLiteException e) {
				if (!addMissingColumn(db, table(uri), e)) throw e;
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
