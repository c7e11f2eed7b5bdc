/*
 * Restores calendar alerts of the CalenderContractAlerts entry type into
 * CalendarContract.CalendarAlerts on Ice Cream Sandwich or later. Each row first goes through the
 * base class's onContentValues. The row's event_id must then have an entry in the shared uri map
 * under CalendarContract.Events.CONTENT_URI; otherwise a warning is logged and the row is skipped.
 * An alert that passes this check has its event_id rewritten to the event's new id, unless its
 * alarm time is already earlier than the current time.
 */
package com.belvirix.backup.provider.restore.calendarcontract;

import android.content.ContentValues;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class CalendarContractAlertsRestoreProvider extends ContentRestoreProviderBase {
	
	/**
	 * Used only to warn about alerts that are dropped because their event could not be found in
	 * the uri map.
	 */
	private static Logger logger = Logger.getLogger(CalendarContractAlertsRestoreProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.CalenderContractAlerts;
	
	private static final String[] CALENDAR_ALERT_RESTORE_PROPERTIES = new String[]
	{
		"_id"
		, "event_id"
		, "begin"
		, "end"
		, "alarmTime"

		, "creationTime"
		, "receivedTime"
		, "notifyTime"

		, "state"
		, "minutes"
	};

	private final IContentResolver contentResolver;

	@Inject
	public CalendarContractAlertsRestoreProvider(IContentResolver contextResolver, IContentUriMap uriMap) {
		super(Category.Calendar
				, ENTRY_ID
				, contextResolver
				, uriMap
				, new IncludePropertyFilter(CALENDAR_ALERT_RESTORE_PROPERTIES)
				, new IdentityUriBuilder(CalendarContract.CalendarAlerts.CONTENT_URI)
				, CalendarContract.CalendarAlerts.CONTENT_URI
				, "_id");
		
		contentResolver = contextResolver;
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		
		ContentValuesResult result = super.onContentValues(contentValues);
		
		if (result == ContentValuesResult.Skip)
		{
			result = ContentValuesResult.Skip;
		}
		else
		{
			String oldEventId = contentValues.getAsString("event_id");
			if (getUriMap().uriExists(CalendarContract.Events.CONTENT_URI, oldEventId))
			{
				// Both times are compared in milliseconds. Example: with now at 1,000,500 and
				// alarmTime 1,000,000 the result is Skip. An alarmTime equal to now is still
				// processed, because the test is strictly greater.
				long cd = System.currentTimeMillis();
				long at = contentValues.getAsLong("alarmTime");
				// alerts whose alarm time has already passed are not restored
				if (cd > at)
				{
					result = ContentValuesResult.Skip;
				}
				else
				{
					// The event id is rewritten only after the time check passes, so an alert that
					// is skipped for being past due leaves contentValues unchanged.
					String newId = getUriMap().getNewId(CalendarContract.Events.CONTENT_URI, oldEventId);
					contentValues.put("event_id", newId);
					result = ContentValuesResult.Process;	
				}
			}
			else
			{
				logger.warning("Cannot find new eventid for event " + oldEventId + ", skipping");
				result = ContentValuesResult.Skip;
			}
		}
		
		return result;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {

	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Versions.isReleaseOrAfter decides whether the running release is Ice Cream Sandwich or
		// later. On older devices every entry is reported as unsupported.
		return Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

}
