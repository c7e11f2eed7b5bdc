/*
 * Backs up the calendars, events, attendees, reminders and alerts of the calendar provider under
 * the Calendar category. No table URI is fixed here. Each table has a small IUriResolver class
 * that asks its content helper for the URI and passes along the content resolver it receives. The
 * definitions pair each resolver with the EntryType its rows are stored under.
 */
package com.belvirix.backup.provider.backup;

import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.Calendar;
import com.belvirix.android.content.CalendarAlerts;
import com.belvirix.android.content.CalendarAttendees;
import com.belvirix.android.content.CalendarEvent;
import com.belvirix.android.content.CalendarReminders;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IUriResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class CalendarBackupProvider extends ContentBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.Calendars;

	/**
	 * Lists calendars, events, attendees, reminders and alerts, each pairing a resolver instance,
	 * not a Uri, with its EntryType.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(new CalendarUriResolver(),
                EntryType.Calendar),
        new ContentUriBackupDefinition(new CalendarEventUriResolver(),
                EntryType.CalendarEvent),
        new ContentUriBackupDefinition(new CalendarAttendeesUriResolver(),
                EntryType.CalendarAttendees),
        new ContentUriBackupDefinition(new CalendarRemindersUriResolver(),
                EntryType.CalendarReminders),
        new ContentUriBackupDefinition(new CalendarAlertsUriResolver(),
                EntryType.CalenderAlerts), 	};

	/**
	 * This resolver and the ones after it only delegate to their helper's getContentUri with the
	 * given content resolver and hold no state, so one shared static instance per table is enough.
	 */
	public static class CalendarUriResolver implements IUriResolver {

		@Override
		public Uri getUri(IContentResolver contentResolver) {
            return Calendar.getContentUri(contentResolver);
		}
	}

    public static class CalendarEventUriResolver implements IUriResolver {

        @Override
        public Uri getUri(IContentResolver contentResolver) {
            return CalendarEvent.getContentUri(contentResolver);
        }
    }

    public static class CalendarAttendeesUriResolver implements IUriResolver {

        @Override
        public Uri getUri(IContentResolver contentResolver) {
            return CalendarAttendees.getContentUri(contentResolver);
        }
    }

    public static class CalendarRemindersUriResolver implements IUriResolver {

        @Override
        public Uri getUri(IContentResolver contentResolver) {
            return CalendarReminders.getContentUri(contentResolver);
        }
    }

    public static class CalendarAlertsUriResolver implements IUriResolver {

        @Override
        public Uri getUri(IContentResolver contentResolver) {
            return CalendarAlerts.getContentUri(contentResolver);
        }
    }

	@Inject
	public CalendarBackupProvider(final IContentResolver contentResolver) {
        // Passes the five resolver-based definitions to the content base, with Category.Calendar
        // and the root entry type Calendars.
        super(Category.Calendar,
                ENTRY_ID,
                contentResolver,
                CONTENT_URI_ENTRY_TYPE_MAP);
	}
}
