/*
 * Prepares backed-up calendar alert rows for restore. After the base class check, onContentValues
 * keeps an alert only if the uri map holds an id for its event and its alarmTime is not yet past,
 * and then rewrites event_id to that mapped id. preRestore leaves alerts already on the device
 * untouched.
 */
package com.belvirix.backup.provider.restore.calendar;

import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarAlerts;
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

public class CalendarAlertsRestoreProvider extends ContentRestoreProviderBase
{
	/**
	 * Kept to build the calendar event Uri that event ids are looked up under.
	 */
	private final IContentResolver contentResolver;
	
	private static final String[] CALENDAR_ALERT_RESTORE_PROPERTIES =
	{
		"_id",
		"event_id",
		"begin",
		"end",
		"alarmTime",
		"creationTime",
		"receivedTime",
		"notifyTime",
		"state",
		"minutes"
	};
	
	public static final EntryType ENTRY_ID = EntryType.CalenderAlerts;
	
	@Inject
	public CalendarAlertsRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap)
	{
		// Alerts are keyed by _id and written to the alerts content Uri, which also seeds the
		// identity Uri builder.
		super(Category.Calendar, ENTRY_ID, contentResolver, uriMap, 
			new IncludePropertyFilter(CALENDAR_ALERT_RESTORE_PROPERTIES), 
			new IdentityUriBuilder(CalendarAlerts.getContentUri(contentResolver)), 
			CalendarAlerts.getContentUri(contentResolver), "_id");
		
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
		
	
		if(getUriMap().uriExists(eventUri, contentValues.getAsString("event_id")))
		{
			// Example: an alarmTime of 1000 with a current time of 2000 is skipped, while an
			// alarmTime equal to the current time still passes.
			long cd =  System.currentTimeMillis() ;
			long at =  contentValues.getAsLong("alarmTime") ;
			// alerts whose alarm time has already passed are not restored
			if (cd > at ) {
				return ContentValuesResult.Skip;
			}
			
			// The old event id is swapped for the id the uri map holds for it, so the alert points
			// at the restored event.
			String newId = getUriMap().getNewId(eventUri, contentValues.getAsString("event_id"));
			
			contentValues.put("event_id", newId);
			
			return ContentValuesResult.Process;
		}
		
		// Alerts whose event has no entry in the uri map are dropped.
		return ContentValuesResult.Skip;
	}
}
