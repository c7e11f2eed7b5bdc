/*
 * Restores calendar event rows after first clearing local events that are not tied to a sync.
 * preRestore scans every row of the event content Uri, asks shouldEventBeDeleted about each one,
 * and deletes the chosen rows by _id. For each backed-up row, onContentValues first probes once
 * which optional columns the device accepts. It then skips rows whose _id or _sync_id SyncHelper
 * reports as synced, remaps calendar_id through the uri map, and strips any columns the probes
 * found unsupported. The probe results live in static fields shared by all instances, and each
 * constructor resets them to null.
 */
package com.belvirix.backup.provider.restore.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.Calendar;
import com.belvirix.android.content.CalendarEvent;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SyncHelper;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This provider restores a users calendar events. Events belonging to a synced
 * account are skipped.
 *
 */
public class CalendarEventRestoreProvider extends ContentRestoreProviderBase
{
	
	/**
	 * Columns passed to the base class as the include filter. Fourteen of them have a support flag
	 * below and are removed from a row when the device is found not to accept them.
	 */
	private static final String[] CALENDAR_EVENT_RESTORE_PROPERTIES =
	{
		"_id",	
		"calendar_id",
		"title",
		"description",
		"eventLocation",
		"eventStatus",
	    "dtstart",
	    "dtend",
	    "duration",
	    "eventTimezone",
	    "allDay",
	    "visibility",
	    "transparency",
	    "hasAlarm",
	    "hasExtendedProperties",
	   
	    // Recurrency related
	    "rrule",
	    "rdate",
	    "exrule",
	    "exdate",
	    "originalEvent",
	    "originalInstanceTime",
	    "originalAllDay",
	    "lastDate",
	    
	    // Sync related 
	    "_sync_account",
	    "sync_source",

		"contact_data_id",
		"meeting_status",
		"contact_id",
		"hasAttendeeData",
		"isPending",
		"longtiude",
		"facebook_service_provider",
		"sensitivity",
		"isNew",
		"facebook_post_time",
		"organizer",
		"isSyncError",
		"noteIsDirty",
		"category",
		"BUSY_STATUS",
		"facebook_mem_count",
		"facebook_owner",
		"contact_account_type",
		"latitude",
		"ownerAccount",
		"_sync_account_type",
		"tzOffsetfromGMT",
		"isSyncing",
		"guestsCanModify",
		"guestsCanSeeGuests",
		"facebook_schedule_id",
		"facebook_photo_url",
		"facebook_event_type",
		"meetingUID",
		"facebook_hostname",
		"contactEventType",
		"ISDELETED",
		"daylightBias",
		"guestsCanInviteOthers",
		"_sync_id"};

	public static final EntryType ENTRY_ID = EntryType.CalendarEvent;
	/**
	 * Passed to SyncHelper.isSynced for every sync check, both in onContentValues and in
	 * shouldEventBeDeleted.
	 */
	private final Context context;

	/**
	 * Used to build the event and calendar Uris; the query and the deletes in preRestore also go
	 * through it.
	 */
	private final IContentResolver contentResolver;
	/**
	 * Probe outcomes and skipped or deleted events are logged at fine and finest; only a
	 * preRestore failure uses SEVERE.
	 */
	private static Logger logger = Logger.getLogger(CalendarEventRestoreProvider.class.getName());	
	
	/**
	 * Tri-state support flags, one per optional column: null means not yet probed, and true or
	 * false is the cached probe result. Being static, they are shared by every instance of this
	 * provider.
	 */
	static Boolean deviceSupportsMeetingStatusField;
	static Boolean deviceSupportsisPendingField;
	static Boolean deviceSupportsSensitivityField;
	static Boolean deviceSupportsisNewField;
	static Boolean deviceSupportsisSyncErrorField;
	static Boolean deviceSupportsNoteIsDirtyField;
	static Boolean deviceSupportsCategoryField;
	static Boolean deviceSupportsTZOffsetFromGMTField;
	static Boolean deviceSupportsisSyncingField;
	static Boolean deviceSupportsMeetingUIDField;
	static Boolean deviceSupportsDaylightBiasField;
	static Boolean deviceSupportsSyncSourceField;
	static Boolean deviceSupportsBusyStatusField;
	static Boolean deviceSupportsOwnerAccountField;
	
	@Inject
	public CalendarEventRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap uriMap)
	{
		super(Category.Calendar, ENTRY_ID, contentResolver, uriMap,
				new IncludePropertyFilter(CALENDAR_EVENT_RESTORE_PROPERTIES),
				new IdentityUriBuilder(CalendarEvent.getContentUri(contentResolver)),
				CalendarEvent.getContentUri(contentResolver),
				"_id");
		
		this.context = context;
		this.contentResolver = contentResolver;
		// Reset so that the first onContentValues call after construction probes the device afresh
		// instead of reusing results from an earlier instance.
		deviceSupportsMeetingStatusField = null;
		deviceSupportsisPendingField = null;
		deviceSupportsSensitivityField = null;
		deviceSupportsisNewField = null;
		deviceSupportsisSyncErrorField = null;
		deviceSupportsNoteIsDirtyField = null;
		deviceSupportsCategoryField = null;
		deviceSupportsTZOffsetFromGMTField = null;
		deviceSupportsisSyncingField = null;
		deviceSupportsMeetingUIDField = null;
		deviceSupportsDaylightBiasField = null;
		deviceSupportsSyncSourceField = null;
		deviceSupportsBusyStatusField = null;
		deviceSupportsOwnerAccountField = null;		
	}

	
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues)
	{
		// Rows the base class rejects return before any probe runs, so probing starts only once
		// some row gets this far.
		if((super.onContentValues(contentValues) == ContentValuesResult.Skip))
		{
			return ContentValuesResult.Skip;
		}
		
		// Each block below runs its probe only while its flag is null, so each column is tested
		// once per construction. Every probe pairs the column with the value -1 and a current
		// dtstart, and a NullPointerException from the probe is taken to mean the column is
		// unsupported.
		if (deviceSupportsOwnerAccountField== null) {
			try {
				// test to see if this phone supports writing ownerAccount
				deviceSupportsOwnerAccountField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver) )
					    .withValue( "ownerAccount","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );
				
				logger.fine("Owner Account field supported: " + deviceSupportsOwnerAccountField + " From URI: " + CalendarEvent.getContentUri(contentResolver));
			} catch (NullPointerException e) {
				logger.finest("Meeting Status Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsOwnerAccountField= false;
			}
		}
				 			
		// Probing writes nothing into contentValues; only the flags change, and they are read only
		// after the sync check further down.
		if (deviceSupportsMeetingStatusField == null) {
			try {
				// test to see if this phone supports writing meeting_status
				deviceSupportsMeetingStatusField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver) )
					    .withValue( "meeting_status","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );
				
				logger.fine("Meeting Status Event field supported: " + deviceSupportsMeetingStatusField);
			} catch (NullPointerException e) {
				logger.finest("Meeting Status Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsMeetingStatusField = false;
			}
		}
		
		if (deviceSupportsisPendingField== null) {
			try {
				// test to see if this phone supports writing isPending
				deviceSupportsisPendingField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "isPending","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("isPending Event field supported: " + deviceSupportsisPendingField);
			} catch (NullPointerException e) {
				logger.finest("is Pending Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsisPendingField = false;
			}
		}


		if (deviceSupportsSensitivityField== null) {
			try {
				// test to see if this phone supports writing Sensitivity
				deviceSupportsSensitivityField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "sensitivity","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("Sensitivity Event field supported: " + deviceSupportsSensitivityField);
			} catch (NullPointerException e) {
				logger.finest("Sensitivity Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsSensitivityField = false;
			}
		}
		
		
		if (deviceSupportsisNewField== null) {
			try {
				deviceSupportsisNewField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "isNew","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("isNew Event field supported: " + deviceSupportsisNewField);
			} catch (NullPointerException e) {
				logger.finest("is New Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsisNewField = false;
			}
		}

		
		if (deviceSupportsisSyncErrorField== null) {
			try {
				// This block and those after it follow the pattern described above without their
				// own comment: test value -1, current dtstart, and false on a
				// NullPointerException.
				deviceSupportsisSyncErrorField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "isSyncError","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("is SyncError Event field supported: " + deviceSupportsisSyncErrorField);
			} catch (NullPointerException e) {
				logger.finest("is SyncError Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsisSyncErrorField = false;
			}
		}

		
		if (deviceSupportsNoteIsDirtyField== null) {
			try {
				deviceSupportsNoteIsDirtyField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "noteIsDirty","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("NoteIsDirty Event field supported: " + deviceSupportsNoteIsDirtyField);
			} catch (NullPointerException e) {
				logger.finest("NoteIsDirty Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsNoteIsDirtyField = false;
			}
		}

		
		if (deviceSupportsCategoryField== null) {
			try {
				deviceSupportsCategoryField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "category","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("Category Event field supported: " + deviceSupportsCategoryField);
			} catch (NullPointerException e) {
				logger.finest("Category Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsCategoryField = false;
			}
		}

		
		if (deviceSupportsTZOffsetFromGMTField== null) {
			try {
				deviceSupportsTZOffsetFromGMTField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "tzOffsetfromGMT","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("TZOffsetFromGMT Event field supported: " + deviceSupportsTZOffsetFromGMTField);
			} catch (NullPointerException e) {
				logger.finest("TZOffsetFromGMT Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsTZOffsetFromGMTField = false;
			}
		}


		if (deviceSupportsisSyncingField== null) {
			try {
				deviceSupportsisSyncingField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "isSyncing","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("is Syncing Event field supported: " + deviceSupportsisSyncingField);
			} catch (NullPointerException e) {
				logger.finest("is Syncing Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsisSyncingField = false;
			}
		}


		if (deviceSupportsMeetingUIDField== null) {
			try {
				deviceSupportsMeetingUIDField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "meetingUID","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("MeetingUID Event field supported: " + deviceSupportsMeetingUIDField);
			} catch (NullPointerException e) {
				logger.finest("MeetingUID Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsMeetingUIDField = false;
			}
		}


		if (deviceSupportsDaylightBiasField== null) {
			try {
				deviceSupportsDaylightBiasField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "daylightBias","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("DaylightBias Event field supported: " + deviceSupportsDaylightBiasField);
			} catch (NullPointerException e) {
				logger.finest("DaylightBias Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsDaylightBiasField = false;
			}
		}


		if (deviceSupportsSyncSourceField== null) {
			try {
				deviceSupportsSyncSourceField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "sync_source","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("SyncSource Event field supported: " + deviceSupportsSyncSourceField);
			} catch (NullPointerException e) {
				logger.finest("SyncSource Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsSyncSourceField = false;
			}
		}

		
		if (deviceSupportsBusyStatusField== null) {
			try {				
				deviceSupportsBusyStatusField = new ContentInsertSupported(
					    getContentResolver(),
					    CalendarEvent.getContentUri(contentResolver))
					    .withValue( "BUSY_STATUS","-1" )
					    .withValue( "dtstart", System.currentTimeMillis() )
					    .isSupported( true );				
				logger.fine("BusyStatus Event field supported: " + deviceSupportsBusyStatusField);
			} catch (NullPointerException e) {
				logger.finest("BusyStatus Event ContentInsertSupported test returned a NullPointerException");
				deviceSupportsBusyStatusField = false;
			}
		}
		
				
		// All three values come from the backed-up row, not from the device. The row is restored
		// only when neither its _id nor its _sync_id is reported as synced for this account name
		// and type; if either one counts as synced, the row goes to the Skip at the end.
		String sync_account_type = contentValues.getAsString("_sync_account_type");
		String account_name = contentValues.getAsString("_sync_account");
		String _id = contentValues.getAsString("_id");
		// do not restore any events that account sync'd 
		if (!SyncHelper.isSynced(context, account_name, sync_account_type, _id) && 
			!SyncHelper.isSynced(context, account_name, sync_account_type, contentValues.getAsString("_sync_id"))){

			// The old calendar_id is the fallback: if the uri map lookup throws a
			// NullPointerException, the row keeps its original calendar id and only a log line
			// records this.
			String newId = contentValues.getAsString("calendar_id");

			try
			{
				// The calendar Uri names the table whose old-to-new id mapping is looked up.
				Uri calUri = Calendar.getContentUri(contentResolver);
				newId = getUriMap().getNewId(calUri, contentValues.getAsString("calendar_id"));
			}
			catch( NullPointerException e) {			
				logger.fine("Calendar not found " + newId);
			}
			contentValues.put("calendar_id", newId);
			// Remove fields that we don't want to restore			
			contentValues.remove("sync_source");				
			
			// Each removal below needs both a false flag and the column present in the row.
			// Supported columns, and unsupported ones the row lacks, pass through unchanged.
			// Example: with deviceSupportsCategoryField false, a row carrying category loses that
			// key while its other columns stay.
			if (!deviceSupportsOwnerAccountField && contentValues.containsKey("ownerAccount")) {
				contentValues.remove("ownerAccount");
			}
			
			if (!deviceSupportsMeetingStatusField && contentValues.containsKey("meeting_status")) {
				contentValues.remove("meeting_status");
			}
			if (!deviceSupportsisPendingField && contentValues.containsKey("isPending")) {
				contentValues.remove("isPending");
			}
			if (!deviceSupportsSensitivityField && contentValues.containsKey("sensitivity")) {
				contentValues.remove("sensitivity");
			}
			if (!deviceSupportsisNewField && contentValues.containsKey("isNew")) {
				contentValues.remove("isNew");
			}
			if (!deviceSupportsisSyncErrorField && contentValues.containsKey("isSyncError")) {
				contentValues.remove("isSyncError");
			}
			if (!deviceSupportsNoteIsDirtyField && contentValues.containsKey("noteIsDirty")) {
				contentValues.remove("noteIsDirty");
			}
			if (!deviceSupportsCategoryField && contentValues.containsKey("category")) {
				contentValues.remove("category");
			}
			if (!deviceSupportsTZOffsetFromGMTField && contentValues.containsKey("tzOffsetfromGMT")) {
				contentValues.remove("tzOffsetfromGMT");
			}
			if (!deviceSupportsisSyncingField && contentValues.containsKey("isSyncing")) {
				contentValues.remove("isSyncing");
			}
			if (!deviceSupportsMeetingUIDField && contentValues.containsKey("meetingUID")) {
				contentValues.remove("meetingUID");
			}
			if (!deviceSupportsDaylightBiasField && contentValues.containsKey("daylightBias")) {
				contentValues.remove("daylightBias");
			}
			if (!deviceSupportsSyncSourceField && contentValues.containsKey("sync_source")) {
				contentValues.remove("sync_source");
			}
			if (!deviceSupportsBusyStatusField && contentValues.containsKey("BUSY_STATUS")) {
				contentValues.remove("BUSY_STATUS");
			}
			
			
			// The row is handed back for restore with calendar_id remapped and any unsupported
			// keys removed.
			return ContentValuesResult.Process;
		}
		// Reached when either id check found the event synced; nothing in the row has been changed
		// at this point.
		logger.fine("Skipping syncd calendar event from account " + account_name );
		return ContentValuesResult.Skip;
	}

	/**
	 * Deletes the chosen device events before backup rows arrive. Any exception is logged at
	 * SEVERE and swallowed, so preRestore itself never throws, and a failure partway through can
	 * leave some chosen rows undeleted.
	 */
	@Override
	public void preRestore(ProviderContext providerContext) {
		// we need to delete all non-synced data from the device and insert the backups ones.
		// For synced data, we skip all.
		Cursor c = null;
		// Ids are collected during the scan and deleted only after it finishes, so no row is
		// removed while the cursor is still walking over the rows.
		final List<String> listToBeDelete = new ArrayList<String>();
		try {
			c = contentResolver.query(contentUri);
			// The first row is tested separately because the loop below begins with moveToNext. If
			// moveToFirst fails, nothing is collected or deleted.
			if     (CursorUtils.moveToFirst(c) )
			{

				if (shouldEventBeDeleted(c)) {
					listToBeDelete.add(CursorUtils.getStringValue(c, "_id"));
				}
				while (c.moveToNext())
				{
					if (shouldEventBeDeleted(c)) {
						listToBeDelete.add(CursorUtils.getStringValue(c, "_id"));
					}

				}

				for (final String id : listToBeDelete) {			
					// Each id is deleted with its own call. The returned row count is only logged,
					// so an id that is already gone (count 0) passes silently.
					final int i = contentResolver.delete(contentUri, "_id=?", new String[] {  id}); 
					logger.fine("preRestore Number of Rows affected: " + i);
				}	
			}					
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error Occur while preRestore CalendarEvent", e);
		} finally {	
			// Runs whether the scan succeeded, failed or never started; c is still null if the
			// query itself threw.
			CursorUtils.safeClose( c );
		}

	}

	/**
	 * Decides whether a device event is removed before restore. If the row is not synced and its
	 * account type does not contain google, it is deleted. Otherwise, meaning it is synced or its
	 * type contains google, it is deleted only when its _sync_time column is null, and kept when
	 * that column is set. A null cursor yields false.
	 */
	private Boolean shouldEventBeDeleted(final Cursor c) {
		if (c == null)
			return false;

		final String sync_account_type = CursorUtils.getStringValue( c, "_sync_account_type");
		final String account_name = CursorUtils.getStringValue( c, "_sync_account");
		final String sync_id = CursorUtils.getStringValue(c, "_sync_id");
		if (!SyncHelper.isSynced(context, account_name,
				sync_account_type, sync_id) && !isGoogleAccount(sync_account_type)) {
			logger.fine("preRestore delete non-sync event from: "+ account_name);
			return true;
		} else {
			final String _sync_time = CursorUtils.getStringValue( c, "_sync_time");
			if (_sync_time == null) {
				return true;
				
			}	else {
				logger.fine("preRestore skip delete for sync event from: "+ account_name);
				return false;
			}
		}
	}

	/**
	 * True only for a non-empty type that contains the lowercase text google anywhere. The match
	 * is case-sensitive, so a type containing GOOGLE does not count.
	 */
	boolean isGoogleAccount(String type){
		return (!TextUtils.isEmpty(type) && type.indexOf("google")>=0);
	}
	
}
