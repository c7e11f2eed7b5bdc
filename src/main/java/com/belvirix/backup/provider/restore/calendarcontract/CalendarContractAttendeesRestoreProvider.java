/*
 * Restores event attendees of the CalendarContractAttendees entry type into
 * CalendarContract.Attendees, carrying over the attendee name, email, relationship, type and
 * status along with _id and event_id. Each row first goes through the base class's
 * onContentValues. Unless that skips it, the row's event_id is translated through the shared uri
 * map keyed by CalendarContract.Events.CONTENT_URI, so the attendee points at the event as
 * restored on this device. An attendee whose event has no mapping is logged as a warning and
 * skipped.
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

public class CalendarContractAttendeesRestoreProvider extends ContentRestoreProviderBase {
	
	private static Logger logger = Logger.getLogger(CalendarContractAttendeesRestoreProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.CalendarContractAttendees;
	
	private static final String[] CALENDAR_ATTENDEES_RESTORE_PROPERTIES = new String[] {
		"_id"
		, "event_id"
		, "attendeeName"
		, "attendeeEmail"
		, "attendeeRelationship"
		, "attendeeType"
		, "attendeeStatus"
	};

	@Inject
	public CalendarContractAttendeesRestoreProvider(IContentResolver contextResolver, IContentUriMap uriMap) {
		super(Category.Calendar
				, ENTRY_ID
				, contextResolver
				, uriMap
				, new IncludePropertyFilter(CALENDAR_ATTENDEES_RESTORE_PROPERTIES)
				, new IdentityUriBuilder(CalendarContract.Attendees.CONTENT_URI)
				, CalendarContract.Attendees.CONTENT_URI
				, "_id");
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
			// Example: event_id 15 mapped to 230 leaves the row with event_id 230 and result
			// Process, while an unmapped 15 gives Skip with nothing rewritten.
			if (getUriMap().uriExists(CalendarContract.Events.CONTENT_URI, oldEventId))
			{
				String newId = getUriMap().getNewId(CalendarContract.Events.CONTENT_URI, oldEventId);
				// This message is logged at finest level, so it appears only when the logger is
				// configured that fine.
				logger.finest("Updating enventid from " + oldEventId + " to " + newId);
				contentValues.put("event_id", newId);
				result = ContentValuesResult.Process;	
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
		// Uses the same Ice Cream Sandwich check as the alerts and calendars providers, made
		// through Versions.isReleaseOrAfter.
		return Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

}
