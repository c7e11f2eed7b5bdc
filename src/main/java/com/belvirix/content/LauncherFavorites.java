/*
 * Holds the column names of the home screen favorites table and finds which of two provider
 * authorities serves it on the running device. getContentUri tries the candidates in order with a
 * bare query. It keeps the first one that answers in a static field, which all callers share and
 * which is returned directly from then on.
 */
package com.belvirix.content;

import android.database.Cursor;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;

/**
 * Defines helper methods for working with the home screen 
 */
public class LauncherFavorites {
	public static final String _ID = "_id"; //NON-NLS
	
	public static final String APPWIDGET_ID = "appWidgetId"; //NON-NLS
	public static final String CELL_X = "cellX"; //NON-NLS
	public static final String CELL_Y = "cellY"; //NON-NLS
	public static final String CONTAINER = "container"; //NON-NLS
	public static final String DISPLAY_MODE = "displayMode"; //NON-NLS
	public static final String ICON = "icon"; //NON-NLS
	public static final String ICON_PACKAGE = "iconPackage"; //NON-NLS
	public static final String ICON_RESOURCE = "iconResource"; //NON-NLS
	public static final String ICON_TYPE = "iconType"; //NON-NLS
	public static final String INTENT = "intent"; //NON-NLS
	public static final String IS_SHORTCUT = "isShortcut"; //NON-NLS
	public static final String ITEM_TYPE = "itemType"; //NON-NLS
	public static final String SCREEN = "screen"; //NON-NLS
	public static final String SPAN_X = "spanX"; //NON-NLS
	public static final String SPAN_Y = "spanY"; //NON-NLS
	public static final String TITLE = "title"; //NON-NLS
	public static final String URI = "uri"; //NON-NLS

	private static final String AUTHORITY1 = "com.android.launcher.settings"; //NON-NLS
	private static final String AUTHORITY2 = "com.android.launcher2.settings"; //NON-NLS
	public static final String CONTENT_DIRECTORY = "favorites"; //NON-NLS
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/" + CONTENT_DIRECTORY); //NON-NLS
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/" + CONTENT_DIRECTORY); //NON-NLS
	
	/**
	 * This is the probe order, so the first authority wins whenever both answer.
	 */
	private static final Uri[] CONTENT_URIS = new Uri[] {CONTENT_URI1, CONTENT_URI2};
	
	/**
	 * Stays null until a probe succeeds, and once set it is never reset.
	 */
	private static Uri CONTENT_URI = null;

	public static Uri getContentUri(IContentResolver resolver) {
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		for (Uri uri : CONTENT_URIS) {
			try {
				// Only whether a cursor comes back matters, so it is closed at once. The two
				// caught exceptions skip to the next candidate, while any other exception
				// propagates.
				Cursor cursor = resolver.query(uri, null, null, null, null);
				if (cursor != null) {
					cursor.close();
					CONTENT_URI = uri;
					return CONTENT_URI;
				}
			} 
			catch (IllegalArgumentException e) {
			}
			catch (UnsupportedOperationException e) {
			}
		}
		
		// Neither authority answered, so the first is returned but not cached, and the next call
		// probes again.
		return CONTENT_URI1;
	}
}
