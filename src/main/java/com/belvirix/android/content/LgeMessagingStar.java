/*
 * Names a message content provider's authority, the URI of its "sms" table and that table's column
 * names, and checks whether the table can be reached on the current device. Sms.isSupported runs
 * one query for the table through the passed IContentResolver. It treats a returned cursor as
 * support, and writes through the class-level logger.
 */
package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;

import java.util.logging.Logger;

/**
 * STAR Messaging provider extension.
 * 
 */

public class LgeMessagingStar {
	public static final String AUTHORITY = "com.btb.ums.provider.MessageProvider";
	
	private static final Logger logger = Logger.getLogger(LgeMessagingStar.class.getSimpleName());

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	
	public static class Sms {
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Sms.CONTENT_DIRECTORY);

		public static final String CONTENT_DIRECTORY = "sms";
		
		public static final String MESSAGE_ID = "MessageID";
		
		public static final String TITLE = "Title";
		
		public static final String MESSAGE = "Message";
		
		public static final String FROM_TO = "FromTo";
		
		public static final String MDN_1ST = "MDN1st";
		
		public static final String MDN_2ND = "MDN2nd";
		
		public static final String MM1_MESSAGE_ID = "MM1MessageID";
		
		public static final String URL = "URL";
		
		public static final String PRIORITY = "Priority";
		
		public static final String BOX_ID = "BoxID";
		
		public static final String STATUS = "Status";
		
		public static final String IS_ROAMING = "IsRoaming";
		
		public static final String SUB_TYPE = "SubType";
		
		public static final String MMS_ID = "MMSID";
		
		public static final String LAST_UPDATE_TIME = "LastUpdateTime";
		
		public static final String DELIVERY_TIME = "DeliveryTime";
		
		public static final String MAIN_TYPE = "MainType";
		
		public static final String BOX_NAME = "BoxName";
		
		public static final String BOX_NAME_ENG = "BoxNameEng";
		
		public static final String BOX_ORDER = "BoxOrder";
		
		public static final String RECEIVER_VISIBILITY = "ReceiverVisibility";
		
		public static final String DELIVERY_REPORT = "DeliveryReport";
		
		public static final String UPLOAD_ETAG = "UploadETag";
		
		
		/**
         * Checks if supported on the current device
         */
        public static boolean isSupported(IContentResolver contentResolver){
    		boolean isSupported = false;
        	Cursor cursor = null;
        	try{
        		// The query uses no projection, selection or sort order; only whether a cursor
        		// comes back matters.
        		cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
        		isSupported = (cursor != null);
        	}catch (IllegalArgumentException ex) {
        		// A missing provider or table is expected here, so a message starting with one of
        		// these prefixes returns false without logging. Other IllegalArgumentExceptions
        		// log a warning first, and other exception types reach the caller.
        		if (!ex.getMessage().startsWith("Unknown URL") 
        				&& !ex.getMessage().startsWith("URI")
        				&& !ex.getMessage().startsWith("Unknown URI")){
        			logger.warning("Failed to get could on content uri");
        		}
        		isSupported = false;
			} finally {
				// The cursor is only a probe, so it is closed whenever one was returned.
				if (cursor != null)
					cursor.close();
			}
        	
        	return isSupported;
        }
		
	}
	
}
