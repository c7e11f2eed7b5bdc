/*
 * Probes the launcher's content provider to tell which generation of its columns the device
 * offers, and returns one of three int codes. getVersion first tests an insert of the newer
 * columns on the widget item types URI. Only when that fails does it test a single older column on
 * the URI the caller names.
 */
package com.belvirix.content;

import android.net.Uri;

import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.HtcLauncher;
import com.belvirix.android.content.IContentResolver;

import java.util.logging.Logger;

/**
 * Detects which version of the HTC launcher provider fields is available. 
 */
public class HtcTouch {
	private static Logger logger = Logger.getLogger(HtcTouch.class.getName());
	
	/**
	 * These are the codes returned by getVersion, from no provider found (0) up to the newer
	 * column set (2).
	 */
	public static int TOUCH_NOT_INSTALLED = 0;
	public static int TOUCH_VERSION_1 = 1;
	public static int TOUCH_VERSION_2 = 2;

	public static int getVersion(IContentResolver contentResolver, Uri uriToTestVer1Fields) {
		boolean touch2FieldsAreSupported = new ContentInsertSupported(
					contentResolver, 
					HtcLauncher.WidgetItemTypes.CONTENT_URI)
				.withValue("package_name", "dummy")
				.withValue("plugin_classname", "dummy")
				.isSupported(true);
		
		logger.finest("HtcTouch Ver 2 fields supported: " + touch2FieldsAreSupported);
		
		if (touch2FieldsAreSupported) {
			return TOUCH_VERSION_2;
		} else {
			String fieldName;
			// The URI is matched by reference, so only the exact constant objects are recognized,
			// and an equal Uri built elsewhere reaches the exception. This check runs only after
			// the newer probe fails.
			if (uriToTestVer1Fields == HtcLauncher.Favorites.CONTENT_URI) {
				fieldName = "title";
			} else if (uriToTestVer1Fields == HtcLauncher.WidgetWorkspaces.CONTENT_URI) {
				fieldName = "display_name";
			} else if (uriToTestVer1Fields == HtcLauncher.WidgetItemTypes.CONTENT_URI) {
				fieldName = "package_name";
			} else {
				throw new IllegalArgumentException("uriToTestVer1Fields is not a HTC launcher content uri");
			}
			
			boolean touch1FieldsAreSupported = new ContentInsertSupported(contentResolver, uriToTestVer1Fields)
					.withValue(fieldName, "dummy")
					.isSupported(true);

			logger.finest("HtcTouch Ver 1 fields supported: " + touch1FieldsAreSupported);

			if (touch1FieldsAreSupported) {
				return TOUCH_VERSION_1;
			} else {
				return TOUCH_NOT_INSTALLED;
			}
		}
	}
}
