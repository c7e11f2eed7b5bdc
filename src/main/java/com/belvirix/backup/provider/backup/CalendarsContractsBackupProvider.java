/*
 * Backs up calendar data read through the CalendarContract URIs, plus the LGCalendar memos table,
 * under the Calendar category. Each ContentUriBackupDefinition pairs a URI with the EntryType its
 * rows are stored under, and some also carry a QueryBuilder that limits the columns read. Attendee
 * rows use a fixed six-column projection. The events query takes its columns from
 * EventsProjectionProvider, which returns either a fixed column list or an empty array depending
 * on the device Models reports.
 */
package com.belvirix.backup.provider.backup;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LGCalendar;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.android.os.Models;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class CalendarsContractsBackupProvider extends ContentBackupProviderBase {

    public static final EntryType ENTRY_ID = EntryType.CalendarsContract;

    /**
     * Attendee rows are read with only these six columns.
     */
    private static final String[] CALENDAR_ATTENDEES_PROJECTION = new String[] {
            "event_id",
            "attendeeEmail",
            "attendeeName",
            "attendeeRelationship",
            "attendeeStatus",
            "attendeeType"};

    /**
     * Events column list, returned by EventsProjectionProvider only when its device check passes;
     * the same array instance is handed out on every such call.
     */
    private static final String[] CALENDARCONTRACT_EVENTS_PROJECTION = new String[] {
            "_id",
            "cal_sync10",
            "cal_sync9",
            "cal_sync8",
            "cal_sync7",
            "cal_sync6",
            "cal_sync5",
            "cal_sync4",
            "cal_sync3",
            "cal_sync2",
            "cal_sync1",
            "visible",
            "calendar_timezone",
            "calendar_access_level",
            "account_type",
            "account_name",
            "canOrganizerRespond",
            "canModifyTimeZone",
            "allowedReminders",
            "ownerAccount",
            "dirty",
            "maxReminders",
            "calendar_color",
            "calendar_displayName",
            "eventEndTimezone",
            "rrule",
            "hasAlarm",
            "rdate",
            "dtstart",
            "hasAttendeeData",
            "sync_data1",
            "sync_data2",
            "sync_data3",
            "sync_data4",
            "description",
            "sync_data5",
            "sync_data6",
            "sync_data7",
            "sync_data8",
            "sync_data9",
            "sync_data10",
            "hasExtendedProperties",
            "eventLocation",
            "dtend",
            "allDay",
            "organizer",
            "lastSynced",
            "deleted",
            "originalInstanceTime",
            "selfAttendeeStatus",
            "eventTimezone",
            "lastDate",
            "guestsCanModify",
            "guestsCanSeeGuests",
            "exrule",
            "title",
            "_sync_id",
            "dirty",
            "availability",
            "calendar_id",
            "original_id",
            "originalAllDay",
            "accessLevel",
            "duration",
            "guestsCanInviteOthers",
            "original_sync_id",
            "eventColor",
            "exdate",
            "eventStatus",
            "lunar"

    };

    private static final String[] CALENDAR_REMINDERS_PROJECTION = new String[] {
            "_id",
            "event_id",
            "minutes",
            "method" };


	/**
	 * Calendars, reminders, alerts and memos are read with no QueryBuilder; events use a
	 * provider-driven projection, and attendees use the fixed six columns.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(CalendarContract.Calendars.CONTENT_URI,
                EntryType.CalendarContract),
        new ContentUriBackupDefinition(CalendarContract.Events.CONTENT_URI,
                EntryType.CalendarContractEvent,
                QueryBuilder.create().withProjections(new EventsProjectionProvider())),
        new ContentUriBackupDefinition(CalendarContract.Attendees.CONTENT_URI,
                EntryType.CalendarContractAttendees,
                QueryBuilder.create().withProjections(CALENDAR_ATTENDEES_PROJECTION)),
        new ContentUriBackupDefinition(CalendarContract.Reminders.CONTENT_URI,
                EntryType.CalendarContractReminders),
        new ContentUriBackupDefinition(CalendarContract.CalendarAlerts.CONTENT_URI,
                EntryType.CalenderContractAlerts),
        new ContentUriBackupDefinition(LGCalendar.Memos.CONTENT_URI,
                EntryType.LgeCalendarMemos),};

	@Inject
	public CalendarsContractsBackupProvider(final IContentResolver contentResolver) {
        // Uses the same Category.Calendar as CalendarBackupProvider, with the root entry type
        // CalendarsContract.
        super(Category.Calendar,
                ENTRY_ID,
                contentResolver,
                CONTENT_URI_ENTRY_TYPE_MAP);
	}

    /**
     * Chooses the events columns on each getProjections call from the manufacturer and model that
     * Models reports.
     */
    public static class EventsProjectionProvider implements QueryBuilder.ProjectionProvider {

        @Override
        public String[] getProjections() {
            // explicit projection only on LG devices other than the Nexus 4
            if (Models.isManufacturer(Models.Lg.MANUFACTURER) && !Models.isModel(Models.Lg.NEXUS4)) {
                return CALENDARCONTRACT_EVENTS_PROJECTION;
            }

            // Any other device, including Models.Lg.NEXUS4, gets a new zero-length array on each
            // call.
            return new String[0];
        }
    }
}
