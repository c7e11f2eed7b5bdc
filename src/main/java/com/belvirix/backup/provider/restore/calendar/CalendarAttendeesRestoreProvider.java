/*
 * Prepares backed-up attendee rows for restore, keeping only attendees whose event id is present
 * in the uri map under the calendar event Uri. After the base class check, onContentValues
 * replaces event_id with the mapped id, rows with an unmapped event are skipped, and preRestore
 * does nothing.
 */
package com.belvirix.backup.provider.restore.calendar;

import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarAttendees;
import com.belvirix.android.content.CalendarEvent;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class CalendarAttendeesRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Used only to build the calendar event Uri for the event id lookup.
	 */
	private final IContentResolver contentResolver;
	
	private static final String[] CALENDAR_ATTENDEES_RESTORE_PROPERTIES =
	{
		"_id",
		"event_id",
		"attendeeName",
		"attendeeEmail",
		"attendeeRelationship",
		"attendeeType",
		"attendeeStatus"
	};
	
	public static final EntryType ENTRY_ID = EntryType.CalendarAttendees;
	
	@Inject
	public CalendarAttendeesRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap)
	{
		// Attendees are keyed by _id and written to the attendees content Uri, with the listed
		// properties forming the filter.
		super(Category.Calendar, ENTRY_ID, contentResolver, uriMap, 
			new IncludePropertyFilter(CALENDAR_ATTENDEES_RESTORE_PROPERTIES), 
			new IdentityUriBuilder(CalendarAttendees.getContentUri(contentResolver)), 
				CalendarAttendees.getContentUri(contentResolver), "_id");
		
		this.contentResolver = contentResolver;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// nothing to do	
	}
	
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues)
	{
		if((super.onContentValues(contentValues) == ContentValuesResult.Skip))
		{
			return ContentValuesResult.Skip;
		}
		
		Uri eventUri = CalendarEvent.getContentUri(contentResolver);
		
		
		// Example: an attendee with event_id 7 is processed only if the map holds an entry for 7,
		// and its event_id then becomes that entry's new id.
		if(getUriMap().uriExists(eventUri, contentValues.getAsString("event_id")))
		{
			String newId = getUriMap().getNewId(eventUri, contentValues.getAsString("event_id"));
			
			contentValues.put("event_id", newId);
			
			return ContentValuesResult.Process;
		}
		
		return ContentValuesResult.Skip;
	}
}
