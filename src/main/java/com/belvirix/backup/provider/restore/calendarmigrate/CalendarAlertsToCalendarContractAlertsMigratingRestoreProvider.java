/*
 * Each row of the legacy calendar alerts backup goes through three steps before it becomes a
 * CalendarContract.CalendarAlerts insert: the base class's column mapping, an event lookup in the
 * shared uri map, and a check of the alarm time against the clock. Only a row that clears all
 * three has its event_id rewritten and is marked Process. An alert can be kept only if its event
 * already has an entry in the uri map under Events.CONTENT_URI.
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
import com.belvirix.backup.provider.restore.calendar.CalendarAlertsRestoreProvider;

import java.util.logging.Logger;

/**
 * Restores alerts from the legacy calendar alerts backup entry into
 * CalendarContract.CalendarAlerts. event_id is remapped to the migrated event; alerts of events
 * that were not migrated, and alerts whose alarm time has already passed, are skipped.
 */
public class CalendarAlertsToCalendarContractAlertsMigratingRestoreProvider extends MigratingContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(CalendarAlertsToCalendarContractAlertsMigratingRestoreProvider.class.getName());

	/**
	 * The legacy columns have the same names in CalendarContract.
	 */
	private static final PropertyMapDefinition.PropertyMapAction[] MAP_ACTIONS = new PropertyMapDefinition.PropertyMapAction[] {
			PropertyMapDefinition.newIdentityPropertyMap("_id"),
			PropertyMapDefinition.newIdentityPropertyMap("event_id"),
			PropertyMapDefinition.newIdentityPropertyMap("begin"),
			PropertyMapDefinition.newIdentityPropertyMap("end"),
			PropertyMapDefinition.newIdentityPropertyMap("alarmTime"),
			PropertyMapDefinition.newIdentityPropertyMap("creationTime"),
			PropertyMapDefinition.newIdentityPropertyMap("receivedTime"),
			PropertyMapDefinition.newIdentityPropertyMap("notifyTime"),
			PropertyMapDefinition.newIdentityPropertyMap("state"),
			PropertyMapDefinition.newIdentityPropertyMap("minutes"),
	};

	@Inject
	public CalendarAlertsToCalendarContractAlertsMigratingRestoreProvider(IContentResolver contentResolver,
			IContentUriMap uriMap) {
		// The entry type is the legacy alerts entry, while the uri builder and target uri are the
		// CalendarContract alerts table, so legacy rows are read and rows of the new table
		// written.
		super(Category.Calendar, CalendarAlertsRestoreProvider.ENTRY_ID,
				contentResolver,
				uriMap,
				new PropertyMapDefinition(MAP_ACTIONS),
				new IdentityUriBuilder(CalendarContract.CalendarAlerts.CONTENT_URI),
				CalendarContract.CalendarAlerts.CONTENT_URI,
				"_id");
	}

	/**
	 * Left empty, so alerts already on the device are not removed first.
	 */
	@Override
	public void preRestore(ProviderContext providerContext) {
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		String oldEventId = contentValues.getAsString("event_id");
		if (!getUriMap().uriExists(CalendarContract.Events.CONTENT_URI, oldEventId)) {
			logger.warning("Cannot find new eventid for event " + oldEventId + ", skipping");
			return ContentValuesResult.Skip;
		}

		// alerts whose alarm time has already passed are not restored
		if (System.currentTimeMillis() > contentValues.getAsLong("alarmTime")) {
			// The comparison is strict, so an alarmTime equal to the current millisecond is still
			// restored; e.g. alarmTime 5000 passes at time 4000 and is skipped at 6000.
			return ContentValuesResult.Skip;
		}

		// event_id is rewritten only after both checks pass; e.g. old event 12 recorded as new 57
		// is inserted with event_id 57.
		contentValues.put("event_id", getUriMap().getNewId(CalendarContract.Events.CONTENT_URI, oldEventId));
		return ContentValuesResult.Process;
	}
}
