/*
 * Each legacy attendee row is mapped onto CalendarContract.Attendees. The base class's column
 * mapping runs first and can veto the row. A row that survives is looked up in the uri map that
 * the event migration fills, and is written only with event_id pointing at its event's new id. The
 * attendee columns keep their legacy names.
 */
package com.belvirix.backup.provider.restore.calendarmigrate;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.PropertyMapDefinition;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.MigratingContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.calendar.CalendarAttendeesRestoreProvider;

import java.util.logging.Logger;

/**
 * Restores attendees from the legacy calendar attendees backup entry into
 * CalendarContract.Attendees. event_id is remapped to the migrated event, and attendees of events
 * that were not migrated are skipped.
 */
public class CalendarAttendeesToCalendarContractAttendeesMigratingRestoreProvider extends MigratingContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(CalendarAttendeesToCalendarContractAttendeesMigratingRestoreProvider.class.getName());

	/**
	 * The legacy columns have the same names in CalendarContract.
	 */
	private static final PropertyMapDefinition.PropertyMapAction[] MAP_ACTIONS = new PropertyMapDefinition.PropertyMapAction[] {
			PropertyMapDefinition.newIdentityPropertyMap("_id"),
			PropertyMapDefinition.newIdentityPropertyMap("event_id"),
			PropertyMapDefinition.newIdentityPropertyMap("attendeeName"),
			PropertyMapDefinition.newIdentityPropertyMap("attendeeEmail"),
			PropertyMapDefinition.newIdentityPropertyMap("attendeeRelationship"),
			PropertyMapDefinition.newIdentityPropertyMap("attendeeType"),
			PropertyMapDefinition.newIdentityPropertyMap("attendeeStatus"),
	};

	@Inject
	public CalendarAttendeesToCalendarContractAttendeesMigratingRestoreProvider(IContentResolver contentResolver,
			IContentUriMap uriMap) {
		// Reads the legacy attendees entry type but writes to CalendarContract.Attendees.
		super(Category.Calendar, CalendarAttendeesRestoreProvider.ENTRY_ID,
				contentResolver,
				uriMap,
				new PropertyMapDefinition(MAP_ACTIONS),
				new IdentityUriBuilder(CalendarContract.Attendees.CONTENT_URI),
				CalendarContract.Attendees.CONTENT_URI,
				"_id");
	}

	/**
	 * Empty, so attendees already on the device stay in place.
	 */
	@Override
	public void preRestore(ProviderContext providerContext) {
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// A veto from the base mapping ends the row before any uri map lookup.
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		String oldEventId = contentValues.getAsString("event_id");
		// uriExists guards getNewId: when the old event has no entry, the row is logged and
		// dropped rather than inserted without a known event.
		if (!getUriMap().uriExists(CalendarContract.Events.CONTENT_URI, oldEventId)) {
			logger.warning("Cannot find new eventid for event " + oldEventId + ", skipping");
			return ContentValuesResult.Skip;
		}

		// e.g. old event_id 12 mapped to 57 is overwritten in place, so the insert carries 57.
		contentValues.put("event_id", getUriMap().getNewId(CalendarContract.Events.CONTENT_URI, oldEventId));
		return ContentValuesResult.Process;
	}
}
