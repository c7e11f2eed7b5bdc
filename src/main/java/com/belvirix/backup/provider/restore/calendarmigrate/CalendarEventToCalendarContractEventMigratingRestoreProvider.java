package com.belvirix.backup.provider.restore.calendarmigrate;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SyncHelper;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.PropertyMapDefinition;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.MigratingContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.calendar.CalendarEventRestoreProvider;

import java.util.logging.Logger;

/**
 * Restores events from the legacy calendar event backup entry into CalendarContract.Events. Only
 * events of known LG local account types are restored, into their restored calendar or, failing
 * that, the calendar of the same account on the device.
 */
public class CalendarEventToCalendarContractEventMigratingRestoreProvider extends MigratingContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(CalendarEventToCalendarContractEventMigratingRestoreProvider.class.getName());

	/**
	 * Identity entries keep a column as it is, rename entries move a legacy column to its
	 * CalendarContract name, and remove entries drop columns that are only read here.
	 */
	private static final PropertyMapDefinition.PropertyMapAction[] MAP_ACTIONS = new PropertyMapDefinition.PropertyMapAction[] {
			PropertyMapDefinition.newIdentityPropertyMap("_id"),
			PropertyMapDefinition.newIdentityPropertyMap("calendar_id"),
			PropertyMapDefinition.newIdentityPropertyMap("title"),
			PropertyMapDefinition.newIdentityPropertyMap("description"),
			PropertyMapDefinition.newIdentityPropertyMap("eventLocation"),
			PropertyMapDefinition.newIdentityPropertyMap("eventStatus"),
			PropertyMapDefinition.newIdentityPropertyMap("dtstart"),
			PropertyMapDefinition.newIdentityPropertyMap("dtend"),
			PropertyMapDefinition.newIdentityPropertyMap("duration"),
			PropertyMapDefinition.newIdentityPropertyMap("eventTimezone"),
			PropertyMapDefinition.newIdentityPropertyMap("allDay"),
			PropertyMapDefinition.newIdentityPropertyMap("hasAlarm"),
			PropertyMapDefinition.newIdentityPropertyMap("hasExtendedProperties"),
			PropertyMapDefinition.newIdentityPropertyMap("rrule"),
			PropertyMapDefinition.newIdentityPropertyMap("rdate"),
			PropertyMapDefinition.newIdentityPropertyMap("exrule"),
			PropertyMapDefinition.newIdentityPropertyMap("exdate"),
			PropertyMapDefinition.newIdentityPropertyMap("originalInstanceTime"),
			PropertyMapDefinition.newIdentityPropertyMap("originalAllDay"),
			PropertyMapDefinition.newIdentityPropertyMap("hasAttendeeData"),
			PropertyMapDefinition.newIdentityPropertyMap("organizer"),
			PropertyMapDefinition.newIdentityPropertyMap("guestsCanModify"),
			PropertyMapDefinition.newIdentityPropertyMap("guestsCanSeeGuests"),
			PropertyMapDefinition.newIdentityPropertyMap("guestsCanInviteOthers"),

			PropertyMapDefinition.newRenamePropertyMap("visibility", "accessLevel"),
			PropertyMapDefinition.newRenamePropertyMap("transparency", "availability"),

			PropertyMapDefinition.newRemovePropertyMap("_sync_account"),
			PropertyMapDefinition.newRemovePropertyMap("_sync_account_type"),
	};

	@Inject
	public CalendarEventToCalendarContractEventMigratingRestoreProvider(IContentResolver contentResolver,
			IContentUriMap uriMap) {
		super(Category.Calendar, CalendarEventRestoreProvider.ENTRY_ID,
				contentResolver,
				uriMap,
				new PropertyMapDefinition(MAP_ACTIONS),
				new IdentityUriBuilder(CalendarContract.Events.CONTENT_URI),
				CalendarContract.Events.CONTENT_URI,
				"_id");
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		// CalendarToCalendarContractMigratingRestoreProvider has already deleted the local events.
		// Events of synced accounts stay.
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Read under the legacy column names, before super.onContentValues removes them.
		String accountName = contentValues.getAsString("_sync_account");
		String accountType = contentValues.getAsString("_sync_account_type");

		if (!SyncHelper.isKnownLGLocalAccountType(accountType)) {
			logger.finest("not a known LG local account type: " + accountType);
			return ContentValuesResult.Skip;
		}

		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		String oldCalendarId = contentValues.getAsString("calendar_id");
		String newCalendarId;
		if (getUriMap().uriExists(CalendarContract.Calendars.CONTENT_URI, oldCalendarId)) {
			newCalendarId = getUriMap().getNewId(CalendarContract.Calendars.CONTENT_URI, oldCalendarId);
		}
		else if (accountName != null) {
			// the calendar of this account that is already on the device, or was restored just before
			newCalendarId = CalendarContract.Calendars.getCalendarIdForAccountNameAndType(
					getContentResolver().getResolver(), accountName, accountType);
		}
		else {
			newCalendarId = null;
		}

		if (newCalendarId == null) {
			logger.warning("Cannot find calendar for event of account " + accountName + ", skipping");
			return ContentValuesResult.Skip;
		}

		contentValues.put("calendar_id", newCalendarId);
		return ContentValuesResult.Process;
	}
}
