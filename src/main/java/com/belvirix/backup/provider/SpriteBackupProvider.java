/*
 * Read-only content provider that answers one query: the newest finished backup operation from the
 * operation log, under the lastbackup path. The UriMatcher built in the constructor maps paths to
 * codes, and getType and queryInternal switch on those codes; onCreate must have opened the log
 * before any query.
 */
package com.belvirix.backup.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.belvirix.backup.logs.OperationLog;

public class SpriteBackupProvider extends ContentProvider {

	private OperationLog operationLog;

	private static final String AUTHORITY = "com.belvirix.backup";

	protected static final int MATCH_LAST_BACKUP = 1;
	protected static final int MATCH_TEST = 2;
	protected static final int MATCH_TEST_BY_TEST = 3;

	protected final UriMatcher urlMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Protected so a subclass can register the same three paths under another authority; test and
	 * test/test are matched, but no method handles their codes.
	 */
	protected SpriteBackupProvider(final String authority) {
		this.urlMatcher.addURI(authority, "lastbackup", MATCH_LAST_BACKUP);
		this.urlMatcher.addURI(authority, "test", MATCH_TEST);
		this.urlMatcher.addURI(authority, "test/test", MATCH_TEST_BY_TEST);
	}

	public SpriteBackupProvider() {
		this(AUTHORITY);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Only lastbackup has a MIME type; every other Uri, including the matched test paths, gets
		// an IllegalArgumentException.
		final int match = urlMatcher.match(uri);
		switch (match) {
		case MATCH_LAST_BACKUP:
			return SpriteBackup.Status.CONTENT_TYPE;
		default: {
			throw new IllegalArgumentException("Unknown URL");
		}
		}

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// logs.db is opened through its writer, at the writer's version, which creates the
		// tables when they are missing.
		operationLog = new OperationLog(getContext());

		return operationLog != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) throws SQLException,
			IllegalArgumentException {
		return queryInternal(uri, projection, selection,
				selectionArgs, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * For lastbackup, the caller's projection, selection, selection args and sort order are all
	 * replaced by fixed values; every other match ends in an exception starting "Unknown URL", the
	 * same prefix ContentProviderIndex checks for.
	 */
	public Cursor queryInternal(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) throws SQLException,
			IllegalArgumentException {
		final int match = urlMatcher.match(url);
		String tableName = "";

		tableName = "operation";

		switch (match) {
		case MATCH_LAST_BACKUP: {
			// Latest finished backup operation only
			selection = "type=1 and end_time not null";
			sortOrder = "end_time desc";

			// Sorting by end_time descending with a limit of "1" leaves only the most recent
			// matching row.
			return operationLog.query(tableName, null, selection, null, null, null,
					sortOrder, "1");
		}
		}
		throw new IllegalArgumentException("Unknown URL " + url);
	}
}
