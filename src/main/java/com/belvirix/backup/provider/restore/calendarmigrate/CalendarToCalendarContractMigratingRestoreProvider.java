/*
 * Restores calendars from legacy calendar backup entries into the CalendarContract calendars
 * table, renaming and dropping columns through a property map. preRestore runs first and deletes
 * every existing event whose account type SyncHelper.isKnownLGLocalAccountType accepts.
 * onContentValues then takes each backed-up calendar row. It records the row's account name and
 * type, skips rows of other account types or of accounts that already have a calendar, and hands
 * the rest to the base class. The recorded account is exposed through getAccountName and
 * getAccountType to the SyncProviderUriBuilder registered in the constructor.
 */
package com.belvirix.backup.provider.restore.calendarmigrate;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.CalendarContract;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.SyncHelper;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.PropertyMapDefinition;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.MigratingContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.calendar.CalendarRestoreProvider;
import com.belvirix.backup.provider.restore.calendarcontract.SyncProviderUriBuilder;

import java.util.logging.Logger;

public class CalendarToCalendarContractMigratingRestoreProvider extends MigratingContentRestoreProviderBase implements SyncProviderUriBuilder.AccountInfoProvider {
	private static Logger logger = Logger.getLogger(CalendarToCalendarContractMigratingRestoreProvider.class.getName());

	/**
	 * Three kinds of entry: identity entries keep a column as it is, rename entries move a legacy
	 * column to its CalendarContract name (for example _sync_account becomes account_name and
	 * color becomes calendar_color), and remove entries list legacy sync bookkeeping and view
	 * columns that are not carried into the new row.
	 */
	private static final PropertyMapDefinition.PropertyMapAction[] MAP_ACTIONS = new PropertyMapDefinition.PropertyMapAction[] {
			PropertyMapDefinition.newIdentityPropertyMap("_sync_id"),
			PropertyMapDefinition.newIdentityPropertyMap("sync_events"),
			PropertyMapDefinition.newIdentityPropertyMap("ownerAccount"),
			PropertyMapDefinition.newIdentityPropertyMap("name"),

			PropertyMapDefinition.newRenamePropertyMap("_sync_account", "account_name"),
			PropertyMapDefinition.newRenamePropertyMap("_sync_account_type", "account_type"),

			PropertyMapDefinition.newRenamePropertyMap("displayName","calendar_displayName"),
			PropertyMapDefinition.newRenamePropertyMap("access_level","calendar_access_level"),
			PropertyMapDefinition.newRenamePropertyMap("timezone","calendar_timezone"),
			PropertyMapDefinition.newRenamePropertyMap("color","calendar_color"),
			PropertyMapDefinition.newRenamePropertyMap("organizerCanRespond","canOrganizerRespond"),

			PropertyMapDefinition.newRemovePropertyMap("_sync_version"),
			PropertyMapDefinition.newRemovePropertyMap("_sync_time"),
			PropertyMapDefinition.newRemovePropertyMap("_sync_local_id"),
			PropertyMapDefinition.newRemovePropertyMap("_sync_dirty"),
			PropertyMapDefinition.newRemovePropertyMap("_sync_mark"),
			PropertyMapDefinition.newRemovePropertyMap("url"),
			PropertyMapDefinition.newRemovePropertyMap("hidden"),
			PropertyMapDefinition.newRemovePropertyMap("selected"),
			PropertyMapDefinition.newRemovePropertyMap("location"),
	};


	/**
	 * Account of the row last passed to onContentValues, read back through the AccountInfoProvider
	 * getters; it is written even when that row is then skipped.
	 */
	protected String accountName;
	protected String accountType;
	private ProviderContext providerContext;

	@Inject
	public CalendarToCalendarContractMigratingRestoreProvider(IContentResolver contentResolver,
			IContentUriMap uriMap) {
		// Consumes entries of CalendarRestoreProvider's entry type but writes rows to
		// CalendarContract.Calendars, using _id as the id column.
		super(Category.Calendar, CalendarRestoreProvider.ENTRY_ID,
				contentResolver,
				uriMap,
				new PropertyMapDefinition(MAP_ACTIONS),
				null,
				CalendarContract.Calendars.CONTENT_URI,
				"_id");

		// Set after super() because a constructor cannot pass this among its super call arguments;
		// the builder reaches the account fields through this instance.
		super.setUriBuilder(new SyncProviderUriBuilder(CalendarContract.Calendars.CONTENT_URI, this));
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		Cursor c = null;

		try {
			// delete the events that belong to known LG local accounts
			c = contentResolver.query(CalendarContract.Events.CONTENT_URI);

			if (CursorUtils.moveToFirst(c)){
				do {

					// The column index is looked up on every row; rows whose account type is not
					// accepted are left in place.
					int columnIndex = c.getColumnIndex("account_type");
					String sync_account_type = c.getString(columnIndex);

					if (SyncHelper.isKnownLGLocalAccountType(sync_account_type)) {
						long id = c.getLong(c.getColumnIndex("_id"));
						Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
						contentResolver.delete(eventUri);
					}
				}
				while (c.moveToNext());
			}
		}
		finally {
			// Closing here runs even when a query or delete throws; c is still null only if the
			// query itself threw.
			if (c != null)
				c.close();
		}
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Read under the legacy column names, before the base class applies the property map that
		// renames them to account_name and account_type.
		accountName = contentValues.getAsString("_sync_account");
		accountType = contentValues.getAsString("_sync_account_type");

		if (!SyncHelper.isKnownLGLocalAccountType(accountType)) {
			logger.finest("not a known LG local account type: " + accountType);
			return ContentValuesResult.Skip;
		}
		// Keeps an account from getting a second calendar: if the device already has one for this
		// name and type, the backup row is skipped.
		if(CalendarContract.Calendars.calendarExistsForAccountNameAndType(getContentResolver().getResolver(), accountName, accountType)){
			logger.finest("calendarExistsForAccountNameAndType: " + accountName + accountType);
			return ContentValuesResult.Skip;
		}

		return super.onContentValues(contentValues);
	}

	@Override
	public String getAccountName() {
		return accountName;
	}

	@Override
	public String getAccountType() {
		return accountType;
	}
}
