package com.belvirix.android.uploadmanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the uploads provider. setAuthority must run before any URI is built.
 */
public class UploadsContract {
	
	public final static String PERMISSION_ACCESS = "com.belvirix.backup.permission.ACCESS_UPLOAD_MANAGER";
	
	public final static String AUTHORITY_BASE = "com.belvirix.backup.uploads";
	
	/**
	 * Static and process-wide. The authority and its URI are set together by setAuthority.
	 */
	private static String authority = null;
	
	private static Uri authorityUri = null;
	
	/**
	 * Destination identifiers passed to Request and stored in COLUMN_DESTINATION.
	 */
	public final static String DESTINATION_BOX_NET = "boxnet";
	public final static String DESTINATION_DROPBOX = "dropbox";
	public final static String DESTINATION_GOOGLE_DRIVE = "googledrive";
	public final static String DESTINATION_BELTETEC = "beltetec";
	public final static String DESTINATION_KTCLOUD = "ktcloud";
	
	/**
	 * Column names for the upload table. Upload also gets _ID from BaseColumns.
	 */
	public interface UploadColumns {
		/** The title of this upload */
        final static String COLUMN_TITLE = "title";
        
        /** An identifier for the destination of this upload */
        final static String COLUMN_DESTINATION = "destination";

        /** Bundle containing the data to be used on the destination */
        final static String COLUMN_DESTINATION_DATA = "data";
        
        /** The client-supplied description of this upload */
        final static String COLUMN_DESCRIPTION = "description";
        
		/** Current status of the upload, as one of the STATUS_* constants */
        final static String COLUMN_STATUS = "status";
        
		/** Total size of the upload, in bytes */
        final static String COLUMN_TOTAL_BYTES = "total_bytes";
        
        /** Network types that are allowed to be used */
        final static String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
        
        /** Size of the upload that has been uploaded so far */
        final static String COLUMN_BYTES_UPLOADED = "bytes_uploaded";
        
        /** The last modification time of the upload */
        final static String COLUMN_LAST_MODIFICATION = "lastmodified";
        
        /** The retry-after delay */
        final static String COLUMN_RETRY_AFTER = "retryafter";
        
        /** Last error message. */
        final static String COLUMN_ERROR_MSG = "error_msg";
        
        /**
         * The number of failed connections
         */
        final static String COLUMN_FAILED_CONNECTIONS = "numfailed";

        /** Is this upload allowed over the roaming connection? */
        final static String COLUMN_ALLOW_ROAMING = "allow_roaming";
        
        /** 
         * Defines the notification visibility state of the upload
         */
        final static String COLUMN_VISIBILITY = "visibility";
        
        /**
         * The name of the related application package.
         */
        final static String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
	}
	
	/**
	 * Upload table definition. Each upload owns one or more rows in the
	 * {@link UploadsContract.Part} table.
	 */
	public final static class Upload implements BaseColumns, UploadColumns {
		
		/**
         * This URL can be used to perform a INSERT, DELETE or SELECT operation on 
         * all uploads.
         */
		public static Uri getContentUri() {
			// Built from getAuthorityUri, which is null until setAuthority has run.
			return Uri.withAppendedPath(getAuthorityUri(), CONTENT_DIRECTORY);
		}
		
		/** MIME type for the entire upload list */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.belvirix.uploads.upload";
		/** MIME type for an individual upload */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.belvirix.uploads.upload";
		/** URI segment to access a specific upload */
		public static final String CONTENT_DIRECTORY = "upload";
		
		/**
		 * @return URI to this upload
		 */
		public static Uri buildUploadUri(long id) {
			return getContentUri().buildUpon().appendPath(Long.toString(id)).build();
		}
		
		/**
		 * @return URI to the parts of this upload
		 */
		public static Uri buildPartsUri(long id) {
			return getContentUri().buildUpon().appendPath(Long.toString(id)).appendPath("parts").build();
		}
	}
	
	/**
	 * Part table definition.
	 */
	public final static class Part implements BaseColumns {

		/**
         * The index in the table corresponding to the upload that this part is related to. 
         * <P>Type: INTEGER</P>
         */
		public final static String COLUMN_UPLOAD_ID = "upload_id";

		/**
         * The path in the filesystem where this part is staged.
         * <P>Type: TEXT</P>
         */
		public final static String COLUMN_LOCAL_PATH = "local_path";
		
		/** 
		 * The bundle of data used to upload the part.
		 * <P>Type: TEXT</P>
		 */
        public final static String COLUMN_DESTINATION_DATA = "data";
        

		/** Current status of the part, as one of the PART_STATUS_* constants */
        public final static String COLUMN_STATUS = "status";
		/**
		 * Total size of the part, in bytes
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
        public final static String COLUMN_TOTAL_BYTES = "total_bytes";
        
        /**
		 * Size of the part that has been uploaded so far
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
        public final static String COLUMN_BYTES_UPLOADED = "bytes_uploaded";
        
        /**
         * The time when this part was created.
         * <P>Type: BIGINT</P>
         */
        public final static String COLUMN_CREATED_DATE = "created_date";

		/**
		 * This URL can be used to perform a INSERT, DELETE or SELECT operation on 
         * all parts of all uploads.
		 */
		public static Uri getContentUri() {
			// Uses the "part" segment and covers the parts of all uploads. Per-upload parts use
			// Upload.buildPartsUri.
			return Uri.withAppendedPath(getAuthorityUri(), CONTENT_DIRECTORY);
		}
		
		/**
		 * @return URI to this part
		 */
		public static Uri getPartUri(long id) {
			return ContentUris.withAppendedId(getContentUri(), id);
		}
		
		/** MIME type for the entire part list */
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.belvirix.uploads.part";
		/** MIME type for an individual part */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.belvirix.uploads.part";
		/** URI segment to access all parts */
		public static final String CONTENT_DIRECTORY = "part";

	}
	
	/** This upload has just been created. Should be the first stop in any valid upload. */
    public static final int STATUS_PENDING = 190;

    /** This upload has started */
    public static final int STATUS_RUNNING = 192;

    /**
     * This upload hasn't stopped yet, but it is currently paused.
     */
    public static final int STATUS_RUNNING_PAUSED = 193;
    
    /**
     * This upload has been completed and successfully transferred
     * to the destination.
     */
    public static final int STATUS_SUCCESS = 200;
    
    /**
     * This upload is temporarily paused, probably due to connectivity issues,
     * a specially requested pause, or maybe even due to an error that the 
     * manager has deemed recoverable.
     */
    public static final int STATUS_WAITING_TO_RETRY = 194;
    
    /**
     * This upload hasn't stopped yet, but it is currently paused.
     */
    public static final int STATUS_PENDING_PAUSED = 191;

    /**
     * This upload is waiting for network connectivity to proceed.
     */
    public static final int STATUS_WAITING_FOR_NETWORK = 195;

    /**
     * This upload is waiting for a Wi-Fi connection to proceed.
     */
    public static final int STATUS_QUEUED_FOR_WIFI = 196;
    
    /***
     * This upload has completed with an error.
     * Warning: there are other status values that indicate error.
     * Use isStatusError() to capture the entire category.
     */
    public static final int STATUS_BAD_REQUEST = 400;
	
	/** 
	 * Request must have an authenticated session.
	 */
	public static final int STATUS_UNAUTHORISED = 401;
	
	/** 
	 * Request entity is larger than limits defined by server.
	 */
	public static final int STATUS_REQUEST_ENTITY_TOO_LARGE = 413;
    
	/**
	 * The server returned a "Not Enough Space" response
	 */
	public static final int STATUS_INSUFFICIENT_SPACE_ON_RESOURCE = 419;

	
    /**
     * This upload was canceled
     */
    public static final int STATUS_CANCELED = 490;
    
    /**
     * This upload has completed with an error.
     * Warning: there are other status values that indicate errors.
     * Use isStatusError() to capture the entire category.
     */
    public static final int STATUS_UNKNOWN_ERROR = 491;
    
    /**
     * This upload couldn't be completed because of a storage issue.
     */
    public static final int STATUS_FILE_ERROR = 492;
    
    /**
     * This upload couldn't be completed because of an
     * error receiving or processing data at the HTTP level.
     */
    public static final int STATUS_HTTP_DATA_ERROR = 495;
	
	/**
	 * @hide
	 * @param authority
	 * 		the authority for the URI to use for contract clients
	 */
	public static void setAuthority(String authority) {
		UploadsContract.authority = authority;
		authorityUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + UploadsContract.authority);
	}
	
	/**
	 * @return String authority set with setAuthority
	 */
	public static String getAuthority() {
		// Throws when unset, whereas getAuthorityUri returns null instead.
		if (authority == null) {
			throw new IllegalStateException("Must set authority before using this contract class");
		}
		return authority;
	}
	
	/** 
	 * Must be defined in the host app using the setAuthority method 
	 * @return Uri for the upload content provider
	 */
	public static Uri getAuthorityUri() {
		return authorityUri;
	}
    
    /**
     * Returns whether the status is an error (i.e. 4xx or 5xx).
     * @hide
     */
    public static boolean isStatusError(int status) {
        // Covers 400 to 599, so STATUS_CANCELED (490) also counts as an error.
        return (status >= 400 && status < 600);
    }
    
    /**
     * Returns whether the upload has completed (either with success or
     * error).
     * @hide
     */
    public static boolean isStatusCompleted(int status) {
        // Completed means success or error. The 19x statuses (190 to 196) are still in progress.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    /**
     * Returns whether the status is between 200 and 300.
     * @hide
     */
    public static boolean isStatusSuccess(int status) {
        return (status >= 200 && status < 300);
    }

    /**
     * @hide
     */
    public static boolean isStatusSuspended(int status) {
        // Only the two explicit pause states count. Waiting and queued states do not.
        return (status == STATUS_PENDING_PAUSED || STATUS_RUNNING_PAUSED == status);
    }

    /**
     * @hide
     */
    public static boolean isStatusUploadStarted(int status) {
    	// A running upload that is paused still counts as started.
    	return (status == STATUS_RUNNING || STATUS_RUNNING_PAUSED == status);
    }

    /**
     * @hide
     */
    public static boolean isStatusUploadPaused(int status) {
    	// Wider than isStatusSuspended: it adds retry, Wi-Fi and network waits but leaves out
    	// STATUS_PENDING_PAUSED.
    	return (status == STATUS_RUNNING_PAUSED || STATUS_WAITING_TO_RETRY == status || status == STATUS_QUEUED_FOR_WIFI || status == STATUS_WAITING_FOR_NETWORK);
    }
    
    /**
     * Returns the human-readable version of the status, mapping it to one of the
     * text values such as STATUS_PENDING, STATUS_SUCCESS, etc.
     * 
     * @param status one of the status int constants defined in the class
     * @return human readable String for status
     */
    public static String statusToString(int status) {
    	// Codes not listed below also map to this string. For example, 999 reads the same as 491.
    	String result = "STATUS_UNKNOWN_ERROR";
    	
    	switch(status) {
    	case UploadsContract.STATUS_PENDING:
    		result = "STATUS_PENDING";
    		break;
    		
    	case UploadsContract.STATUS_PENDING_PAUSED:
    		result = "STATUS_PENDING_PAUSED";
    		break;
    		
    	case UploadsContract.STATUS_RUNNING:
    		result = "STATUS_RUNNING";
    		break;
    	case UploadsContract.STATUS_BAD_REQUEST:
    		result = "STATUS_BAD_REQUEST";
    		break;
    		
    	case UploadsContract.STATUS_SUCCESS:
    		result = "STATUS_SUCCESS";
    		break;
    		
    	case UploadsContract.STATUS_QUEUED_FOR_WIFI:
    		result = "STATUS_QUEUED_FOR_WIFI";
    		break;
    		
    	case UploadsContract.STATUS_WAITING_FOR_NETWORK:
    		result = "STATUS_WAITING_FOR_NETWORK";
    		break;
    		
    	case UploadsContract.STATUS_WAITING_TO_RETRY:
    		result = "STATUS_WAITING_TO_RETRY";
    		break;
    		
    	case UploadsContract.STATUS_CANCELED:
    		result = "STATUS_CANCELED";
    		break;
    		
    	case UploadsContract.STATUS_RUNNING_PAUSED:
    		result = "STATUS_RUNNING_PAUSED";
    		break;
    		
    	case UploadsContract.STATUS_FILE_ERROR:
    		result = "STATUS_FILE_ERROR";
    		break;
    		
    	case UploadsContract.STATUS_HTTP_DATA_ERROR:
    		result = "STATUS_HTTP_DATA_ERROR";
    		break;
    		
    	case UploadsContract.STATUS_UNAUTHORISED:
    		result = "STATUS_UNAUTHORISED";
    		break;
    		
    	case UploadsContract.STATUS_UNKNOWN_ERROR:
    		result = "STATUS_UNKNOWN_ERROR";
    		break;
    		
    	case UploadsContract.STATUS_INSUFFICIENT_SPACE_ON_RESOURCE:
    		result = "STATUS_INSUFFICIENT_SPACE_ON_RESOURCE";
    		break;
    		
    	case UploadsContract.STATUS_REQUEST_ENTITY_TOO_LARGE:
    		result = "STATUS_REQUEST_ENTITY_TOO_LARGE";
    		break;
    	}
    	return result;
    }	
    

    /** This upload is visible in notifications */
    public static final int VISIBILITY_VISIBLE = 0;
    
    /**
     * This upload is visible and shows in the notifications
     * while in progress and after completion.
     */
    public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
    
    /**
     * This upload is hidden from the user.
     */
    public static final int VISIBILITY_HIDDEN = 2;
    
    /**
     * Part statuses form their own range, 0 to 2, separate from the upload STATUS_* codes.
     */
    public final static int PART_STATUS_UPLOADING = 0;
    
    public final static int PART_STATUS_PENDING 	= 1;
    
    public final static int PART_STATUS_COMPLETE 	= 2;
}
