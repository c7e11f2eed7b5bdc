/*
 * Detects the launcher provider's version with trial inserts. It first tries a widget item type
 * row with both version-2 columns. If that fails, it tries a single version-1 column on a launcher
 * table the caller chooses. ContentInsertSupported performs each trial.
 */
package com.belvirix.android.content;

import android.net.Uri;

import java.util.logging.Logger;

public class HtcTouch {
	private static Logger logger = Logger.getLogger(HtcTouch.class.getName());
	
	/**
	 * getVersion returns one of these three values: 0, 1 or 2.
	 */
	public static int TOUCH_NOT_INSTALLED = 0;
	public static int TOUCH_VERSION_1 = 1;
	public static int TOUCH_VERSION_2 = 2;
	
	public static int getVersion(IContentResolver contentResolver, Uri uriToTestVer1Fields) {
		
		boolean ver2FieldsSuccess = new ContentInsertSupported(contentResolver, HtcLauncher.WidgetItemTypes.CONTENT_URI)
		.withValue(HtcLauncher.WidgetItemTypes.PACKAGE_NAME, "dummy")
		.withValue(HtcLauncher.WidgetItemTypes.PLUGIN_CLASS_NAME, "dummy")
		.isSupported(true);
		
		logger.finest("HtcTouch Ver 2 fields supported: " + ver2FieldsSuccess);
		
		if (ver2FieldsSuccess) {
			return TOUCH_VERSION_2;
		} else {
			String versionOneField;
			// Compared with ==, so only the CONTENT_URI constants themselves match; an equal Uri
			// parsed elsewhere ends in IllegalArgumentException.
			if (uriToTestVer1Fields == HtcLauncher.Favorites.CONTENT_URI) {
				versionOneField = HtcLauncher.Favorites.TITLE;
			} else if (uriToTestVer1Fields == HtcLauncher.WidgetWorkspaces.CONTENT_URI) {
				versionOneField = HtcLauncher.WidgetWorkspaces.DISPLAY_NAME;
			} else if (uriToTestVer1Fields == HtcLauncher.WidgetItemTypes.CONTENT_URI) {
				versionOneField = HtcLauncher.WidgetItemTypes.PACKAGE_NAME;
			} else {
				throw new IllegalArgumentException("uriToTestVer1Fields is not a HTC launcher content uri");
			}
			
			boolean ver1FieldsSuccess = new ContentInsertSupported(contentResolver, uriToTestVer1Fields)
			.withValue(versionOneField, "dummy")
			.isSupported(true);
			
			logger.finest("HtcTouch Ver 1 fields supported: " + ver1FieldsSuccess);

			// Example: if the version-2 insert fails but a title insert on Favorites succeeds, the
			// result is TOUCH_VERSION_1.
			return ver1FieldsSuccess ? TOUCH_VERSION_1 : TOUCH_NOT_INSTALLED;
		}
	}
}
