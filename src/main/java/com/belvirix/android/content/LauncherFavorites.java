package com.belvirix.android.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.logging.Logger;

/**
 * Provides access to information about the favorites table in the launcher
 * database.
 */
public class LauncherFavorites {
	
	private static final String AUTHORITY1 = "com.android.launcher.settings";
	private static final String AUTHORITY2 = "com.android.launcher2.settings";
	private static final String AUTHORITY3 = "com.lge.launcher.settings";
	private static final String AUTHORITY4 = "com.lge.launcher2.settings";
	private static final String AUTHORITY5 = "com.sec.android.app.twlauncher.settings";

	public static final String CONTENT_DIRECTORY = "favorites";

	private static Logger logger = Logger.getLogger(LauncherFavorites.class.getName());
	private static final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + '/' + CONTENT_DIRECTORY);
	private static final Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + '/' + CONTENT_DIRECTORY);
	private static final Uri CONTENT_URI3 = Uri.parse("content://" + AUTHORITY3 + '/' + CONTENT_DIRECTORY);
	private static final Uri CONTENT_URI4 = Uri.parse("content://" + AUTHORITY4 + '/' + CONTENT_DIRECTORY);
	private static final Uri CONTENT_URI5 = Uri.parse("content://" + AUTHORITY5 + '/' + CONTENT_DIRECTORY);
	/**
	 * Probe order for getContentUri. CONTENT_URI1 is also the fallback when none answers.
	 */
	private static final Uri[] CONTENT_URIS = {CONTENT_URI1, CONTENT_URI2, CONTENT_URI3, CONTENT_URI4, CONTENT_URI5};

	/**
	 * Set only by a successful probe. Once it is set, getContentUri returns it without querying
	 * again.
	 */
	private static Uri CONTENT_URI = null;

	/**
	 * Returns the favorites URI of the first launcher provider whose query yields a cursor. The
	 * cursor is closed at once.
	 */
	public static Uri getContentUri(IContentResolver iContentResolver) {
		if (CONTENT_URI != null) {
			return CONTENT_URI;
		}
		
		for (Uri uri : CONTENT_URIS) {
			try {
				Cursor cursor = iContentResolver.query(uri, null, null, null, null);
				if (cursor != null) {
					cursor.close();
					CONTENT_URI = uri;
					logger.finest("Launcher selected is " + CONTENT_URI);
					return uri;
				}
			} catch (IllegalArgumentException e) {
				continue;
			} catch (UnsupportedOperationException e) {
				continue;
			} catch (SecurityException e) {
				// Providers that deny access are skipped. Other runtime exceptions propagate to
				// the caller.
				continue;
			}
		}
		// The fallback is not cached, so every call repeats the whole probe until some provider
		// answers.
		return CONTENT_URI1;
	}

	/**
	 * The favorite's identifier
	 * <P>
	 * Type: INTEGER (long)
	 * </P>
	 */
	public static final String _ID = "_id";

	/**
	 * The intent URI of the item.
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String INTENT = "intent";

	/**
	 * The title of the item
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String TITLE = "title";

	/**
	 * The itemType from the package
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String ITEM_TYPE = "itemType";

	/**
	 * The type of the item
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final int ITEM_TYPE_APPLICATION = 0;
	/**
	 * Item type values stored in ITEM_TYPE. No value 3 is defined here, and only 0 and 4 have
	 * helper checks below.
	 */
	public static final int ITEM_TYPE_SHORTCUT = 1;
	public static final int ITEM_TYPE_FOLDER = 2;
	public static final int ITEM_TYPE_WIDGET = 4;
	/**
	 * Precondition: c must hold ITEM_TYPE as an integer. Otherwise ContentValues.getAsInteger
	 * returns null, and unboxing that null throws NullPointerException.
	 */
	public static boolean isWidget(final ContentValues c) {
		return c.getAsInteger(ITEM_TYPE) == ITEM_TYPE_WIDGET;
	}

	/**
	 * Same precondition as isWidget: a missing ITEM_TYPE throws on unboxing.
	 */
	public static boolean isApplication(final ContentValues c) {
		final int type =  c.getAsInteger(ITEM_TYPE);
		return type == ITEM_TYPE_APPLICATION;
	}

	/**
	 * The icon type of the item
	 * <P>
	 * Type: INTEGER
	 * </P>
	 */
	public static final String ICON_TYPE = "iconType";

	/**
	 * The package name of the application
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String PACKAGE_NAME = "packageName";

	/**
	 * The class name of the application
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String CLASS_NAME = "className";

	/**
	 * The icon URI of the item.
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String ICON = "icon";

	/**
	 * The icon package name, if icon package is different from application's
	 * package.
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String ICON_PACKAGE = "iconPackage";

	/**
	 * The icon resource name, if icon is build from application's resource.
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String ICON_RESOURCE = "iconResource";

	public static final String CONTAINER = "container";

	public static final String SCREEN = "screen";

	public static final String CELL_X = "cellX";

	public static final String CELL_Y = "cellY";

	public static final String URI = "uri";

	public static final String DISPLAY_MODE = "displayMode";

	public static final String FOLDER_ID = "folderId";

	public static final String LG_ICON_INDEX = "lgIconIndex";

	/**
	 * The index of the spanX
	 * <P>
	 * Type: LONG
	 * </P>
	 */
	public static final String SPAN_X = "spanX";
	/**
	 * The index of the spanY
	 * <P>
	 * Type: LONG
	 * </P>
	 */
	public static final String SPAN_Y = "spanY";

	public static final String APPWIDGET_ID = "appWidgetId";

	public static final String IS_SHORTCUT = "isShortcut";

	public static final String SCENE = "scene";

	public static final String MULTIPLE_SIZE = "multipleSize";
}
