/*
 * Restores calendar event reminders on devices at Android 4.0 (ICE_CREAM_SANDWICH) or later, using
 * the shared content restore base. The base keeps only the listed columns of each backed-up row.
 * onContentValues then rewrites event_id through the uri map, which must already hold the new ids
 * of the restored events when the reminders are processed.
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

/**
 * Restores event reminders. event_id is remapped to the restored event, and reminders of events
 * missing from the uri map are skipped with a warning.
 */
public class CalendarContractRemindersRestoreProvider extends ContentRestoreProviderBase {

	private static Logger logger = Logger.getLogger(CalendarContractRemindersRestoreProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.CalendarContractReminders;

	/**
	 * Only these four columns are copied. _id is also the column name handed to the base class,
	 * and event_id is rewritten in onContentValues.
	 */
	private static final String[] CALENDAR_REMINDERS_RESTORE_PROPERTIES = new String[] {
		"_id"
		, "event_id"
		, "minutes"
		, "method"
	};

	@Inject
	public CalendarContractRemindersRestoreProvider(IContentResolver contextResolver, IContentUriMap uriMap) {
		super(Category.Calendar
				, ENTRY_ID
				, contextResolver
				, uriMap
				, new IncludePropertyFilter(CALENDAR_REMINDERS_RESTORE_PROPERTIES)
				, new IdentityUriBuilder(CalendarContract.Reminders.CONTENT_URI)
				, CalendarContract.Reminders.CONTENT_URI
				, "_id");
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {

		// A Skip from the base class is returned unchanged, with no event lookup.
		ContentValuesResult result = super.onContentValues(contentValues);

		if (result == ContentValuesResult.Skip)
		{
			result = ContentValuesResult.Skip;
		}
		else
		{
			String oldEventId = contentValues.getAsString("event_id");
			// The reminder is kept only when its event was restored earlier in this run.
			if (getUriMap().uriExists(CalendarContract.Events.CONTENT_URI, oldEventId))
			{
				// For example, a reminder backed up with event_id 17, whose event was inserted as
				// 42, is written with event_id "42".
				String newId = getUriMap().getNewId(CalendarContract.Events.CONTENT_URI, oldEventId);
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

	/**
	 * Nothing is deleted before restoring, so reminders already on the device stay alongside the
	 * restored ones.
	 */
	@Override
	public void preRestore(ProviderContext providerContext) {

	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// The index and header are not consulted, so this depends only on the device's release.
		return Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

}
