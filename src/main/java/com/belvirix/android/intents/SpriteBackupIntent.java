/*
 * Defines the shared vocabulary for backup and restore intents: action and category strings, extra
 * keys and the integer codes for locations, data types, results and failures. Every factory method
 * builds on newNotificationIntent, so begin, progress and completion intents all carry
 * ACTION_NOTIFICATION and differ by category and extras. The get and set helpers read and write
 * single extras, and cleanForBroadcast strips the operation-detail extras before an intent is
 * passed on.
 */
package com.belvirix.android.intents;

import android.content.Intent;

import java.util.logging.Logger;

public class SpriteBackupIntent
{
	private static final Logger logger = Logger.getLogger(SpriteBackupIntent.class.getSimpleName());
	
	public static final String INTENT_VERSION = "1.1";
	
	public static final String EXTRA_INTENT_VERSION = "intent_version";

	public static String ACTION_BACKUP = "com.belvirix.intent.action.BACKUP";
	public static String ACTION_SCHEDULED_BACKUP = "com.belvirix.intent.action.SCHEDULED_BACKUP";
	public static String ACTION_RESTORE = "com.belvirix.intent.action.RESTORE";
	
	/**
	 * The notification factories below pair ACTION_NOTIFICATION with one of the COMPLETION, BEGIN
	 * or PROGRESSS categories to tell the intent kinds apart.
	 */
	public static final String ACTION_CANCEL_UPLOAD = "com.belvirix.intent.action.CANCEL_UPLOAD";
	public static final String ACTION_NOTIFICATION = "com.belvirix.intent.action.NOTIFICATION";
	public static final String CATEGORY_COMPLETION = "com.belvirix.intent.category.COMPLETION";
	public static final String CATEGORY_BEGIN = "com.belvirix.intent.category.BEGIN";
	public static final String CATEGORY_PROGRESSS = "com.belvirix.intent.category.PROGRESS";
	
	public static final String ACTION_DELETE = "com.belvirix.intent.action.DELETE";
	
	public static final String CATEGORY_UPLOAD_STARTED = "com.belvirix.intent.category.UPLOAD_STARTED";
	
	public static final String CATEGORY_UPLOAD_COMPLETE = "com.belvirix.intent.category.UPLOAD_COMPLETE";
	
	public static final String EXTRA_BACKUP_LOCATION = "backup_location";
	public static final String EXTRA_ENCRYPTION_PASSWORD = "encryption_password";
	public static final String EXTRA_BACKUP_FILE = "backup_file";
	public static final String EXTRA_LONG_BACKUP_SPAN_FILE_SIZE = "span_file_size";
	public static final String EXTRA_NOTIFICATION_CLASS = "notification_class";
	public static final String EXTRA_NOTIFICATION_PACKAGE = "notification_package";
	public static final String EXTRA_NOTIFICATION_EXTRAS = "notification_extras";
	public static final String EXTRA_PROGRESS_CURRENT = "progress_current";
	public static final String EXTRA_PROGRESS_TOTAL = "progress_total";
	public static final String EXTRA_OPERATION_RESULT = "operation_result";
	public static final String EXTRA_OPERATION_EXCEPTION = "operation_exception";
	public static final String EXTRA_OPERATION_TYPE = "operation_type";
	public static final String EXTRA_DATA_SELECTION = "data_selection"; 
	public static final String EXTRA_FAILURE_CODE = "failure_code";
	public static final String EXTRA_OPERATION_PROGRESS = "operation_progress";
	public static final String EXTRA_OPERATION_FINISHED = "operation_finished";
	/**
	 * The three operation-complete keys and EXTRA_OPERATION_FINISHED are the ones
	 * cleanForBroadcast removes.
	 */
	public static final String EXTRA_OPERATION_COMPLETE_IMAGEFILEINFO = "operation_complete_imagefileinfo";
	public static final String EXTRA_OPERATION_COMPLETE_LOCATION_TYPE = "operation_complete_location_type";
	public static final String EXTRA_OPERATION_COMPLETE_OPERATION_TYPE = "operation_complete_operation_type";
	public static final String EXTRA_UPLOAD_URI = "file_upload_uri";
	
	/**
	 * Storage location codes, stored under EXTRA_OPERATION_COMPLETE_LOCATION_TYPE by
	 * setLocationType; getLocationType returns -1 when the extra is absent, a value no code here
	 * uses.
	 */
	public static final int LOCATION_DEVICE = 1;
	public static final int LOCATION_STORAGE_CARD = 2;
	public static final int LOCATION_BOX_NET = 3;
	public static final int LOCATION_DROPBOX = 4;
	public static final int LOCATION_INTERNAL_STORAGE_CARD = 5;

	/**
	 * This code sits apart from the 1 to 5 range of the other locations.
	 */
	public static final int LOCATION_SEMC_REMOTE = 100;
	
	public static final int DATA_APPLICATIONS = 1;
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
	
	/**
	 * Result codes for the result argument of newCompletionIntent, which stores it under
	 * EXTRA_OPERATION_RESULT.
	 */
	public static final int RESULT_COMPLETE = 1;
	public static final int RESULT_FAILED = 2;
	public static final int RESULT_CANCELLED = 3;
	
	/**
	 * Failure codes 1 to 12, stored with setFailureCode under EXTRA_FAILURE_CODE.
	 */
	public static final int FAILURE_GENERAL = 1;
	public static final int FAILURE_OUT_OF_SPACE = 2;
	public static final int FAILURE_FILE_NOT_FOUND = 3;
	public static final int FAILURE_FILE_SIZE_EXCEEDED = 4;
	public static final int FAILURE_NETWORK_ERROR = 5;
	public static final int FAILURE_LOCATION_SELECTION_INVALID = 6;
	public static final int FAILURE_LOCATION_NOT_CONFIGURED = 7;
	public static final int FAILURE_LOCATION_NOT_AVAILABLE = 8;
	public static final int FAILURE_DATA_SELECTION_INVALID = 9;
	public static final int FAILURE_DEVICE_ADMIN_NOT_ENABLED = 10;
	public static final int FAILURE_FILE_NOT_VALID = 11;
	public static final int FAILURE_LOCATION_AUTHENTICATION_ERROR = 12;
	
	public static Intent newNotificationIntent(String packageName)
	{
		// Every notification intent starts from this action. A non-null packageName is stored
		// under the EXTRA_NOTIFICATION_EXTRAS key; with null, the intent carries the action alone.
		Intent notificationIntent = new Intent(SpriteBackupIntent.ACTION_NOTIFICATION);
		
		if (packageName != null)
			notificationIntent.putExtra(SpriteBackupIntent.EXTRA_NOTIFICATION_EXTRAS, packageName);
		
		return notificationIntent;
	}
	
	public static Intent newCompletionIntent(String packageName, int result)
	{
		Intent notificationIntent = newNotificationIntent(packageName);

		// Receivers tell a completion apart from begin and progress intents by this category,
		// since all three share ACTION_NOTIFICATION.
		notificationIntent.addCategory(SpriteBackupIntent.CATEGORY_COMPLETION);
		notificationIntent.putExtra(SpriteBackupIntent.EXTRA_OPERATION_RESULT, result);
		
		return notificationIntent;
	}
	
	public static Intent newBeginIntent(String packageName)
	{
		Intent notificationIntent = newNotificationIntent(packageName);

		notificationIntent.addCategory(SpriteBackupIntent.CATEGORY_BEGIN);
		
		return notificationIntent;
	}
	
	public static Intent newProgressIntent(String packageName, int progressPercentage)
	{
		Intent notificationIntent = newNotificationIntent(packageName);

		notificationIntent.addCategory(SpriteBackupIntent.CATEGORY_PROGRESSS);
		// The value is stored as an int extra exactly as given; nothing here clamps it, so 150
		// would be stored as 150.
		notificationIntent.putExtra(SpriteBackupIntent.EXTRA_OPERATION_PROGRESS, progressPercentage);
		
		return notificationIntent;
	}
	
	public static void setFailureCode(Intent intent, int failureCode)
	{
		intent.putExtra(EXTRA_FAILURE_CODE, failureCode);
	}
	
	public static void setOperationException(Intent intent, Throwable t)
	{
		// Throwable implements Serializable, so this resolves to the Serializable putExtra
		// overload; the exception and its cause chain are serialized when the intent is parceled,
		// so every object they reference must be serializable too.
		intent.putExtra(EXTRA_OPERATION_EXCEPTION, t);
	}
	
	public static void setOperationFinished(Intent notificationIntent, boolean finished)
	{
		notificationIntent.putExtra(SpriteBackupIntent.EXTRA_OPERATION_FINISHED, finished);
	}
	
	public static boolean hasOperationFinished(Intent intent)
	{
		// Returns false when the extra was never set or was removed by cleanForBroadcast.
		return intent.getBooleanExtra(EXTRA_OPERATION_FINISHED, false);
	}
	
	public static void setLocationType(Intent notificationIntent, int locationType)
	{
		notificationIntent.putExtra(SpriteBackupIntent.EXTRA_OPERATION_COMPLETE_LOCATION_TYPE, locationType);
	}
	
	public static int getLocationType(Intent intent)
	{
		// Returns -1 when the extra is missing; for example, after cleanForBroadcast a location of
		// 4 set earlier reads back as -1.
		return intent.getIntExtra(EXTRA_OPERATION_COMPLETE_LOCATION_TYPE, -1);
	}
	
	public static void setOperationType(Intent notificationIntent, int operationType)
	{
		notificationIntent.putExtra(SpriteBackupIntent.EXTRA_OPERATION_COMPLETE_OPERATION_TYPE, operationType);
	}
	
	public static int getOperationType(Intent intent)
	{
		// Same -1 default as getLocationType when the extra is absent.
		return intent.getIntExtra(EXTRA_OPERATION_COMPLETE_OPERATION_TYPE, -1);
	}
	
	public static void cleanForBroadcast(Intent intent)
	{
		// Each remove is guarded by hasExtra, so an intent lacking some of these keys is otherwise
		// left unchanged; the result, progress, failure and exception extras are kept.
		if( intent.hasExtra(EXTRA_OPERATION_FINISHED) ) {
			intent.removeExtra(EXTRA_OPERATION_FINISHED);
		}
		
		if( intent.hasExtra(EXTRA_OPERATION_COMPLETE_IMAGEFILEINFO) ) {
			intent.removeExtra(EXTRA_OPERATION_COMPLETE_IMAGEFILEINFO);
		}
		
		if( intent.hasExtra(EXTRA_OPERATION_COMPLETE_LOCATION_TYPE) ) {
			intent.removeExtra(EXTRA_OPERATION_COMPLETE_LOCATION_TYPE);
		}
		
		if( intent.hasExtra(EXTRA_OPERATION_COMPLETE_OPERATION_TYPE) ) {
			intent.removeExtra(EXTRA_OPERATION_COMPLETE_OPERATION_TYPE);
		}
	}
}
