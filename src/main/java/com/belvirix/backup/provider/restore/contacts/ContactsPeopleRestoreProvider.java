/*
 * Restores backed-up people rows into the Contacts people table. preRestore clears a static flag
 * and deletes existing people that ContactsExtra.People.isSynced reports as not synced. Each row
 * then has its sync marker stripped and its empty numeric columns dropped on API 5 or later. Its
 * name and group columns are fitted to what a one-time insert probe says the provider accepts.
 * Rows carrying a sync id or marker are skipped and set the flag, which foundSyncedPeople()
 * reports.
 */
package com.belvirix.backup.provider.restore.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.provider.Contacts;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.ContentValuesUtils;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.android.content.ContactsExtra;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.util.Predicate;

import java.util.logging.Logger;

public class ContactsPeopleRestoreProvider extends ContentRestoreProviderBase {
	/**
	 * Static, so shared by every instance; reset by preRestore, set when a synced row is skipped.
	 */
	private static boolean foundSyncedPeople;

	private static Logger logger = Logger.getLogger(ContactsPeopleRestoreProvider.class.getName());

	private static final String[] CONTACTS_PEOPLE_RESTORE_PROPERTIES = {
		Contacts.People._ID,
		Contacts.People.NAME,
		"firstName",
		"lastName",
		Contacts.People.STARRED,
		Contacts.People.CUSTOM_RINGTONE,
		Contacts.People.NOTES,
		Contacts.People.PHONETIC_NAME,
		"photo_version",
		"send_to_voicemail",
		"extra_group",
		"_sync_account",
		"_sync_version",
		"_sync_time",
		"_sync_id",
		"_sprite_sync_marker"
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsPeople;

	@Inject
	public ContactsPeopleRestoreProvider(IContentResolver contactResolver, IContentUriMap uriMap) {
		super(Category.Contacts,
			ENTRY_ID,
			contactResolver,
			uriMap,
			new IncludePropertyFilter(CONTACTS_PEOPLE_RESTORE_PROPERTIES),
			new IdentityUriBuilder(Contacts.People.CONTENT_URI),
			Contacts.People.CONTENT_URI,
			Contacts.People._ID);
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		foundSyncedPeople = false;

		// Delete every existing person that is not synced
		ContentUriUtils.deleteFiltered(contentResolver, Contacts.People.CONTENT_URI, Contacts.People._ID, new Predicate<Cursor>() {
			@Override public boolean apply(Cursor c) {
				return !ContactsExtra.People.isSynced(contentResolver, c);
			}
		});
	}

	/**
	 * Null until the first row, then caches the probe result, so the probe runs at most once per
	 * instance.
	 */
	Boolean deviceSupportsHtcContactFields = null;

	@Override public ContentValuesResult onContentValues(ContentValues contentValues) {
		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip;
		}

		String spriteSyncMarker = null;
		// Read and removed before the insert so the column never reaches the provider; its value
		// still feeds the synced check at the end.
		if (contentValues.containsKey("_sprite_sync_marker")) {
			spriteSyncMarker = contentValues.getAsString("_sprite_sync_marker");
			contentValues.remove("_sprite_sync_marker");
		}

		// SDK is a string, so it is parsed before comparing with ECLAIR (API 5).
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
			removeInvalidValues(contentValues);
		}

		if (deviceSupportsHtcContactFields == null) {
			deviceSupportsHtcContactFields =
				new ContentInsertSupported(getContentResolver(), Contacts.People.CONTENT_URI)
					.withValue("extra_group", "2").isSupported();
			logger.fine("HTC contact fields supported: " + deviceSupportsHtcContactFields);
		}

		if (deviceSupportsHtcContactFields) {
			// Backed-up split names win; NAME is split only when both are absent.
			if (contentValues.containsKey("firstName") || contentValues.containsKey("lastName")) {
				// Leave fields as they are
			} else {
				// Parse the name

				String name = contentValues.getAsString(Contacts.People.NAME);
				if (name != null) {
					// Example: "First Middle Last" gives firstName "First" and lastName "Middle
					// Last"; "Single" sets only firstName; a null NAME sets neither.
					int pos = name.indexOf(' ');
					if (pos != -1) {
						contentValues.put("firstName", name.substring(0, pos));
						contentValues.put("lastName", name.substring(pos + 1));
					} else {
						contentValues.put("firstName", name);
					}
				}
			}

			if (!contentValues.containsKey("extra_group")) {
				// The same "2" that the probe inserted is the default group.
				contentValues.put("extra_group", "2");
			}
		} else {
			if (contentValues.containsKey("firstName")) contentValues.remove("firstName");
			if (contentValues.containsKey("lastName")) contentValues.remove("lastName");
			if (contentValues.containsKey("extra_group")) contentValues.remove("extra_group");
		}

		String syncId = contentValues.getAsString("_sync_id");

		logger.finest("Sync restore check: syncId=" + syncId + " spriteSyncMarker=" + spriteSyncMarker);
		// TextUtils.isEmpty treats null and "" alike, so a row is kept only when both values are
		// null or empty.
		if (!TextUtils.isEmpty(syncId) || !TextUtils.isEmpty(spriteSyncMarker)) {
			logger.fine("Skipping syncd contact " + syncId);
			foundSyncedPeople = true;
			return ContentValuesResult.Skip;
		}

		return ContentValuesResult.Process;
	}

	/**
	 * Removes each listed key that is present and for which ContentValuesUtils.isNullorEmptyString
	 * returns true; other keys are left alone.
	 */
	private void removeInvalidValues(ContentValues contentValues) {
		final String[] CONVERTED_LONG_VALUES = {
			Contacts.People.SEND_TO_VOICEMAIL,
			Contacts.People.LAST_TIME_CONTACTED,
			Contacts.People.TIMES_CONTACTED,
			Contacts.People.STARRED
		};

		for (String key : CONVERTED_LONG_VALUES) {
			if (contentValues.containsKey(key)) {
				if (ContentValuesUtils.isNullorEmptyString(contentValues, key)) {
					logger.fine(key + " set to invalid value removing");
					contentValues.remove(key);
				}
			}
		}
	}

	/**
	 * True if any row skipped since the last preRestore was synced; being static, it reflects all
	 * instances.
	 */
	public static boolean foundSyncedPeople() {
		return foundSyncedPeople;
	}
}
