/*
 * Shared constants for backup and restore intents: action and category names, key strings for
 * extras, and a version string. It also defines numeric codes for backup location, data type,
 * operation result and failure reason.
 */
package com.belvirix.intents;

public class SpriteBackupIntent {

	//Actions
	public static final String ACTION_CANCEL_UPLOAD = "com.belvirix.intent.action.CANCEL_UPLOAD";
	public static final String ACTION_NOTIFICATION = "com.belvirix.intent.action.NOTIFICATION";
	/**
	 * Unlike the other constants, the backup and restore action names are not final. They can be
	 * reassigned at run time, which changes them for every reader.
	 */
	public static String ACTION_BACKUP = "com.belvirix.intent.action.BACKUP";
	public static String ACTION_RESTORE = "com.belvirix.intent.action.RESTORE";
	
	//Categories
	public static final String CATEGORY_BEGIN = "com.belvirix.intent.category.BEGIN";
	public static final String CATEGORY_PROGRESSS = "com.belvirix.intent.category.PROGRESS";
	public static final String CATEGORY_COMPLETION = "com.belvirix.intent.category.COMPLETION";
	public static final String CATEGORY_UPLOAD_COMPLETE = "com.belvirix.intent.category.UPLOAD_COMPLETE";
	
	//Extras
	public static final String EXTRA_BACKUP_FILE = "backup_file";
	/**
	 * These are keys for intent extras. The values are short strings with no package prefix,
	 * unlike the action and category names.
	 */
	public static final String EXTRA_BACKUP_LOCATION = "backup_location";
	public static final String EXTRA_DATA_SELECTION = "data_selection";
	public static final String EXTRA_FAILURE_CODE = "failure_code";
	public static final String EXTRA_INTENT_VERSION = "intent_version";
	public static final String EXTRA_NOTIFICATION_CLASS = "notification_class";
	public static final String EXTRA_NOTIFICATION_EXTRAS = "notification_extras";
	public static final String EXTRA_NOTIFICATION_PACKAGE = "notification_package";
	public static final String EXTRA_OPERATION_PROGRESS = "operation_progress";
	public static final String EXTRA_OPERATION_RESULT = "operation_result";
	public static final String EXTRA_OPERATION_TYPE = "operation_type";
	public static final String EXTRA_UPLOAD_URI = "file_upload_uri";
	
	// Version
	public static final String INTENT_VERSION = "1.1";
	
	// Backup locations
	
	public static final int LOCATION_DEVICE = 1;
	/**
	 * Location codes run from 1 to 4, with the remote location set apart at 100.
	 */
	public static final int LOCATION_STORAGE_CARD = 2;
	public static final int LOCATION_BOX_NET = 3;
	public static final int LOCATION_DROPBOX = 4;
	
	public static final int LOCATION_SEMC_REMOTE = 100;
	
	// Supported data for backup
	public static final int DATA_APPLICATIONS = 1;
	/**
	 * Data type codes run from 1 to 12 and reuse the same small numbers as the location, result
	 * and failure codes. An int on its own therefore does not tell which set it belongs to.
	 */
	public static final int DATA_APPLICATION_SETTINGS = 2;
	public static final int DATA_BOOKMARKS = 3;
	public static final int DATA_CALENDAR = 4;
	public static final int DATA_CALL_LOG = 5;
	public static final int DATA_CONTACTS = 6;
	public static final int DATA_MESSAGES = 7;
	public static final int DATA_MULTIMEDIA_MESSAGES = 8;
	public static final int DATA_MUSIC = 9;
	public static final int DATA_PHOTOS = 10;
	public static final int DATA_SYSTEM_SETTINGS = 11;
	public static final int DATA_VIDEO = 12;
	
	// Operation result
	
    public static final int RESULT_COMPLETE = 1;
    /**
     * Result codes run from 1 to 3 and failure codes from 1 to 9; neither set uses 0.
     */
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_CANCELLED = 3;
    
    // Failure code
    public static final int FAILURE_GENERAL = 1;
    public static final int FAILURE_OUT_OF_SPACE = 2;
    public static final int FAILURE_FILE_NOT_FOUND = 3;
    public static final int FAILURE_FILE_SIZE_EXCEEDED = 4;
    public static final int FAILURE_NETWORK_ERROR = 5;
    public static final int FAILURE_LOCATION_SELECTION_INVALID = 6;
    public static final int FAILURE_LOCATION_NOT_CONFIGURED = 7;
    public static final int FAILURE_LOCATION_NOT_AVAILABLE = 8;
    public static final int FAILURE_DATA_SELECTION_INVALID = 9;
}
