package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;

import java.util.logging.Logger;

public class LGCallLog {

	private static final Logger logger = Logger
			.getLogger(LGCallLog.class.getSimpleName());

	public static final String AUTHORITY = "com.android.phone.phonecalls";
	
	public static final class Calls {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
		
		/**
		 * _id, basically not used.
		 */
		public static final String _ID = "_id";
		
		/**
		 * [LG] Additional flag for multiple numbers call 
		 * 
		 */
		public static final String GROUPCALL_INFO = "groupcall_info";
		
		/**
		 * [LG] Additional number for multiple numbers call
		 * 
		 */
		public static final String GROUPCALL_NUMBER = "groupcall_number";

		
		/**
		 * [LG] Additional label for multiple numbers call 
		 * 
		 */
		public static final String NUMBERLABEL = "numberlabel";
		
		/**
		 * [LG] Additional name for multiple numbers call 
		 * 
		 */
		public static final String NAME = "name";
		

		/**
		 * [LG] Additional number type(like label) for multiple numbers call 
		 * 
		 */
		public static final String NUMBERTYPE = "numbertype";
		
		
		public static final String CALLVISITES = "call_visites";
		
		/**
		 * Returns true only when the provider answers the query with a cursor. The finally block
		 * closes that cursor on every path, including the true return.
		 */
		public static boolean isSupported(IContentResolver iContentResolver) {
			Cursor cursor = null;
			try {
				cursor = iContentResolver.query(CONTENT_URI, null, null, null, null);
				if (cursor != null) {
					return true;
				}
				return false;
			} catch (IllegalArgumentException e) {
				// A message starting with "Unknown URL", "URI" or "Unknown URI" means the provider
				// is absent, and the method returns false without logging. Any other message is
				// logged first and then also returns false. Other exception types reach the
				// caller.
				if (!e.getMessage().startsWith("Unknown URL") && 
						!e.getMessage().startsWith("URI") && 
						!e.getMessage().startsWith("Unknown URI")) {
					logger.warning("Failed to get could on content uri");
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return false;
		}
	}
}
