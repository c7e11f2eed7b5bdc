/*
 * Name/value settings contract for an external settings provider. It reuses the platform
 * NameValueTable helpers against the partner table URI to write one setting or to build the URI of
 * one named entry.
 */
package com.belvirix.android.content;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Settings.NameValueTable;

public class GoogleSettingsContract {
	
	public static class Partner extends Settings.NameValueTable {
		
		public static final Uri CONTENT_URI = Uri.parse("content://com.google.settings/partner");
        public static final String USE_LOCATION_FOR_SERVICE = "use_location_for_services";
		
        public static boolean putString(ContentResolver resolver, String name, String value) {
			return NameValueTable.putString(resolver, CONTENT_URI, name, value);
		}

        public static Uri getUriFor(String name) {
        	return NameValueTable.getUriFor(CONTENT_URI, name);
		}
	}
}
