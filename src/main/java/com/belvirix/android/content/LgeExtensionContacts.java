package com.belvirix.android.content;

import android.database.Cursor;
import android.net.Uri;

import java.util.logging.Logger;

/**
 * Column names and content URIs for the group tables of the provider at AUTHORITY. Each nested
 * class also has a probe that tells whether its table can be queried on this device.
 */
public class LgeExtensionContacts {

	private final static Logger logger = Logger.getLogger(LgeExtensionContacts.class.getSimpleName());
	
	public static final String AUTHORITY = "com.nttdocomo.android.socialphonebook";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	public static class Group {
        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Group.CONTENT_DIRECTORY);

		/**
		 * CONTENT_URI above reads this before this line runs. That works only because a constant
		 * string is inlined at compile time. If this stopped being a compile-time constant,
		 * CONTENT_URI would read it before it is assigned.
		 */
		public static final String CONTENT_DIRECTORY = "group";
		
		/**
		 * Declared here because Group does not implement BaseColumns.
		 */
		public static final String _ID = "_id";
		
		public static final String SOURCEID = "sourceid";
		
		public static final String VERSION = "version";
		
        /**
         * Whether a group is visible or invisible.
         */
        public static final String GROUP_VISIBLE = "group_visible";
        
        /**
         * The name of the group as it appears on a UI element.
         */
        public static final String DISPLAY_GROUP_NAME = "display_group_name";
        
        /**
         * Optional ID of a local package that this group belongs to.
         */
        public static final String PACKAGE_ID = "package_id";
        
        /**
         * Deleted flag.
         * <P>Type: INTEGER (if set, non-0 means true)</P>
         */
        public static final String DELETED = "deleted";
        
        /**
         * The id within the containing package.
         *
         * <P>Type: TEXT</P>
         */
        public static final String SYSTEM_ID = "system_id";
        
        /**
         * The photo's Id.
         */
        public static final String PHOTO_ID = "photo_id";
        
        /**
         * Signals if the group can be removed.
         *
         * <P>Type: INTEGER</P>
         */
        public static final String IS_DELETABLE = "is_deletable";
        
        public static final String GROUP_ID = "group_id";
        public static final String ACCOUNT_NAME = "account_name";
        public static final String ACCOUNT_TYPE = "account_type";

        public static final String COLOR = "color";
        public static final String COUNT_GROUP_MEMBER = "count_group_member";
        
        public static final String NOTES = "notes";
        
        public static final String TITLE = "title"; 
        public static final String TITLE_RES = "title_res";
        
        public static final String CONTACT_GROUP_TABLE_ID = "contact_group_table_id";
 
        /**
         * Checks if supported on the current device
         */
        public static boolean isSupported(IContentResolver contentResolver){
    		// Probes the table with a query over every column and row. The result is true only if
    		// the query returns a non-null cursor. A null cursor or a caught
    		// IllegalArgumentException gives false.
    		boolean isSupported = false;
        	Cursor cursor = null;
        	try{
        		cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
        		isSupported = (cursor != null);
        	}catch (IllegalArgumentException ex) {
        		// Messages starting with "Unknown URL", "URI" or "Unknown URI" are taken to mean
        		// the table is absent, and are not logged. Any other message is logged as a
        		// warning. The result is false either way. Exceptions other than
        		// IllegalArgumentException are not caught here and reach the caller.
        		if (!ex.getMessage().startsWith("Unknown URL") 
        				&& !ex.getMessage().startsWith("URI")
        				&& !ex.getMessage().startsWith("Unknown URI")){
        			logger.warning("Failed to get could on content uri");
        		}
        		isSupported = false;
			} finally {
				// The cursor is opened only to test that the table exists. It is closed on every
				// path, including after a caught exception.
				if (cursor != null)
					cursor.close();
			}
        	
        	return isSupported;
        }
	}
		
	public static class GroupMembers {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, GroupMembers.CONTENT_DIRECTORY);

		/**
		 * The slash is kept as a path separator because withAppendedPath appends its argument
		 * already encoded. This gives two path segments under the authority.
		 */
		public static final String CONTENT_DIRECTORY = "group/member";
		
		public static final String _ID = "_id";

		/**
         * The ID of the row in the table that has all the details of the group from which this member is from.
         */
		public static final String CONTACT_GROUP_ID = "contact_group_id";
		
		/**
         * The unique id of the contact person associated with this member.
         */
		public static final String MEMBER_ID = "member_id";
		
		 /**
         * Checks if supported on the current device
         */
        public static boolean isSupported(IContentResolver contentResolver){
    		// Same probe as Group.isSupported, applied to the member table. The two bodies are
    		// identical, so a change to one reaches the other only if it is copied.
    		boolean isSupported = false;
        	Cursor cursor = null;
        	try{
        		cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
        		isSupported = (cursor != null);
        	}catch (IllegalArgumentException ex) {
        		if (!ex.getMessage().startsWith("Unknown URL") 
        				&& !ex.getMessage().startsWith("URI")
        				&& !ex.getMessage().startsWith("Unknown URI")){
        			logger.warning("Failed to get could on content uri");
        		}
        		isSupported = false;
			} finally {
				if (cursor != null)
					cursor.close();
			}
        	
        	return isSupported;
        }
	}
}
