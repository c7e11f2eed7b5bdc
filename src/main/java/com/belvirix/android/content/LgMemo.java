/*
 * Locates the memo and deleted-memo tables of a memo provider that may expose either a plural or a
 * singular path. Each table class holds its two candidate Uris in order and hands them to
 * getMyContentUri, which probes them through the given IContentResolver and returns the first that
 * answers.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class LgMemo {

	/**
	 * Probes each candidate with an all-null query; a non-null cursor marks a live table and is
	 * closed at once, since only its existence matters. IllegalArgumentException or
	 * UnsupportedOperationException skips to the next candidate, while other exceptions propagate.
	 * If none answers, the first Uri comes back unchecked, so the array must hold at least one
	 * entry. For example, if memos throws and memo returns a cursor, CONTENT_URI2 is returned.
	 */
	public static Uri getMyContentUri(IContentResolver iContentResolver, Uri[] CONTENT_URIS) {
		for (Uri uri : CONTENT_URIS) {
			try {
				Cursor cursor = iContentResolver.query(uri, null, null, null, null);
				if (cursor != null) {
					cursor.close();
					return uri;
				}
			} catch (IllegalArgumentException e) {
				continue;
			} catch (UnsupportedOperationException e) {
				continue;
			}
		}
		return CONTENT_URIS[0];
	}

	public static final class Memo implements BaseColumns {
		public static final String CONTENT_DIRECTORY1 = "memos";
		public static final String CONTENT_DIRECTORY2 = "memo";
		public static final String AUTHORITY = "com.lge.memo.provider";
		public static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY + '/' + CONTENT_DIRECTORY1);
		public static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY + '/' + CONTENT_DIRECTORY2);
		private static final Uri[] CONTENT_URIS = {CONTENT_URI1, CONTENT_URI2};

		private static Uri CONTENT_URI = null;

		public static Uri getContentUri(IContentResolver iContentResolver) {
			return LgMemo.getMyContentUri(iContentResolver, CONTENT_URIS);
		}
		public static final String MEMO = "memo";
		public static final String MODIFIED = "modified";
		public static final String MODIFIED_TIME = "modified_time";
		public static final String WIDGET_ID = "widget_id";
		public static final String IMAGE_URI = "image_uri";
		public static final String LOCK = "lock";
		public static final String ADD_TIME = "add_time";
		public static final String MEMO_LENGTH = "memo_length";
	}

	public static final class Delete implements BaseColumns {
		public static final String CONTENT_DIRECTORY1 = "delete_memos";
		public static final String CONTENT_DIRECTORY2 = "delete_memo";
		public static final String AUTHORITY = "com.lge.memo.DeleteProvider";
		public static final String CONTENT_ID = "contentID";
		public static final String TYPE = "type";
		public static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY + '/' + CONTENT_DIRECTORY1);
		public static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY + '/' + CONTENT_DIRECTORY2);
		private static final Uri[] CONTENT_URIS = {CONTENT_URI1, CONTENT_URI2};

		public static Uri getContentUri(IContentResolver iContentResolver) {
			return LgMemo.getMyContentUri(iContentResolver, CONTENT_URIS);
		}
	}
}
