/*
 * Restores rows of the SamsungCalendarFacebook entry type into the CalendarFacebooks table,
 * carrying over the _id, event_id and photo columns. Each row first goes through the base class's
 * onContentValues. If the base class does not skip it, the row's event_id is looked up in the
 * shared IContentUriMap under the calendar event uri and replaced with the id that event has on
 * this device. A row whose event has no entry in the map is skipped, so events must be recorded in
 * the map before these rows are handled.
 */
package com.belvirix.backup.provider.restore.calendar;

import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarEvent;
import com.belvirix.android.content.CalendarFacebooks;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

public class CalendarFacebooksRestoreProvider extends ContentRestoreProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SamsungCalendarFacebook;

	/**
	 * Kept so that onContentValues can rebuild the calendar event uri, which is the key used for
	 * lookups in the uri map.
	 */
	private final IContentResolver contentResolver;

	private static final String[] CALENDAR_FACEBOOKS_RESTORE_PROPERTIES = new String[] {
		"_id"
		, "event_id"
		, "photo"
	};

	@Inject
	public CalendarFacebooksRestoreProvider(IContentResolver contextResolver,
			IContentUriMap uriMap) {
		super(Category.Calendar
				, ENTRY_ID
				, contextResolver
				, uriMap
				, new IncludePropertyFilter(CALENDAR_FACEBOOKS_RESTORE_PROPERTIES)
				, new IdentityUriBuilder(CalendarFacebooks.getContentUri(contextResolver))
				, CalendarFacebooks.getContentUri(contextResolver)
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
			Uri eventUri = CalendarEvent.getContentUri(contentResolver);
			// Example: event_id 7 mapped to 42 is stored as 42 with result Process, while an
			// unmapped 7 gives Skip with the row left unchanged.
			if (getUriMap().uriExists(eventUri, contentValues.getAsString("event_id")))
			{
				String newId = getUriMap().getNewId(eventUri, contentValues.getAsString("event_id"));
				contentValues.put("event_id", newId);
				result = ContentValuesResult.Process;	
			}
			else
			{
				result = ContentValuesResult.Skip;
			}
		}
		
		return result;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
	}

}
