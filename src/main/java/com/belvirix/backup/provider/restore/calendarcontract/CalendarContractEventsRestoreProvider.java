package com.belvirix.backup.provider.restore.calendarcontract;

import android.content.ContentValues;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SyncHelper;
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
 * Restores calendar events when Versions.isReleaseOrAfter(14) holds. calendar_id is remapped to the
 * calendar restored for it; events of an LG local account whose calendar was not restored go to
 * that account's calendar already on the device. All other events are skipped, since their
 * accounts bring them back through sync.
 */
public class CalendarContractEventsRestoreProvider extends ContentRestoreProviderBase {

	private static Logger logger = Logger.getLogger(CalendarContractEventsRestoreProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.CalendarContractEvent;

	/**
	 * Only these columns are copied from the backup. account_name and account_type are read in
	 * onContentValues and removed there, since they belong to the calendar.
	 */
	private static final String[] CALENDAR_CONTRACT_EVENTS_RESTORE_PROPERTIES = new String[] {
		"_id"
		, "calendar_id"
		, "account_name"
		, "account_type"
		, "title"
		, "description"
		, "eventLocation"
		, "eventStatus"
		, "dtstart"
		, "dtend"
		, "duration"
		, "eventTimezone"
		, "eventEndTimezone"
		, "allDay"
		, "accessLevel"
		, "availability"
		, "hasAlarm"
		, "hasExtendedProperties"
		, "rrule"
		, "rdate"
		, "exrule"
		, "exdate"
		, "original_id"
		, "originalInstanceTime"
		, "originalAllDay"
		, "hasAttendeeData"
		, "guestsCanModify"
		, "guestsCanInviteOthers"
		, "guestsCanSeeGuests"
		, "organizer"
		, "selfAttendeeStatus"
		, "eventColor"
	};

	@Inject
	public CalendarContractEventsRestoreProvider(IContentResolver contextResolver, IContentUriMap uriMap) {
		super(Category.Calendar
				, ENTRY_ID
				, contextResolver
				, uriMap
				, new IncludePropertyFilter(CALENDAR_CONTRACT_EVENTS_RESTORE_PROPERTIES)
				, new IdentityUriBuilder(CalendarContract.Events.CONTENT_URI)
				, CalendarContract.Events.CONTENT_URI
				, "_id");
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {

		// A Skip from the base class is final. Only accepted rows go on to the calendar lookup.
		ContentValuesResult result = super.onContentValues(contentValues);

		if (result == ContentValuesResult.Skip)
		{
			result = ContentValuesResult.Skip;
		}
		else
		{
			String accountName = contentValues.getAsString("account_name");
			String accountType = contentValues.getAsString("account_type");
			contentValues.remove("account_name");
			contentValues.remove("account_type");

			String oldCalendarId = contentValues.getAsString("calendar_id");
			String newCalendarId = null;
			if (getUriMap().uriExists(CalendarContract.Calendars.CONTENT_URI, oldCalendarId))
			{
				newCalendarId = getUriMap().getNewId(CalendarContract.Calendars.CONTENT_URI, oldCalendarId);
			}
			else if (accountName != null && SyncHelper.isKnownLGLocalAccountType(accountType))
			{
				// The calendar restore skips a local calendar that already exists, so the event
				// goes to that calendar.
				newCalendarId = CalendarContract.Calendars.getCalendarIdForAccountNameAndType(
						getContentResolver().getResolver(), accountName, accountType);
			}

			if (newCalendarId == null)
			{
				logger.fine("No restored calendar for event of account " + accountName + ", skipping");
				result = ContentValuesResult.Skip;
			}
			else
			{
				contentValues.put("calendar_id", newCalendarId);
				relinkOriginalEvent(contentValues);
				result = ContentValuesResult.Process;
			}
		}

		return result;
	}

	/**
	 * An exception of a recurring event points at its restored master event. When the master was
	 * not restored the link is dropped, so the row does not point at another event.
	 */
	private void relinkOriginalEvent(ContentValues contentValues) {
		IContentUriMap uriMap = getUriMap();
		String oldOriginalId = contentValues.getAsString("original_id");
		if (oldOriginalId != null)
		{
			if (uriMap.uriExists(CalendarContract.Events.CONTENT_URI, oldOriginalId))
			{
				contentValues.put("original_id", uriMap.getNewId(CalendarContract.Events.CONTENT_URI, oldOriginalId));
			}
			else
			{
				contentValues.remove("original_id");
			}
		}
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// CalendarsContractRestoreProvider has already deleted the local events. Events of synced
		// accounts stay.
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

}
