package com.belvirix.android.content;

import android.net.Uri;

public class SamsungBrowser {
	public static final String AUTHORITY = "browser";
	
			
	public static final class Folder {
		public static final String CONTENT_DIRECTORY = "folders";
		
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIRECTORY);
		public static final String _ID = "_id";
		public static final String TITLE = "title";
		public static final String CREATED = "created";
		public static final String POSITION = "position";
	}
	
	public static final class Bookmarks {
		
		/**
		 * Stored as the string "0", ready to be passed as a selection argument without conversion.
		 */
		public static final String DEFAULT_FOLDER_ID = "0";
		
		public static final String DESCRIPTION = "description";
		public static final String THUMBNAIL = "thumbnail";
		public static final String TOUCH_ICON = "touch_icon";
		public static final String USER_ENTERED = "user_entered";
		public static final String FOLDER = "folder";
	}
	
}
