/*
 * Restores contact groups into ContactsContract.Groups. preRestore must run before any row. It
 * rebuilds the set of read-only groups and deletes each existing group that is both deletable and
 * not synced. onContentValues then skips synced and read-only rows, probes once which optional
 * group columns the contacts provider accepts, and strips the unsupported ones. On API 14 and
 * later it also fills empty notes of the default groups from their title. The probe results live
 * in static fields that every constructor call resets to null, so a new instance probes again on
 * its first processed row.
 */
package com.belvirix.backup.provider.restore.contactscontract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.ContactsContract;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeExtensionContacts;
import com.belvirix.android.content.SyncHelper;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.collections.Sets;
import com.belvirix.util.Predicate;

import java.util.Set;
import java.util.logging.Logger;

public class ContactsContactGroupsRestoreProvider extends ContentRestoreProviderBase {
	private static Logger logger = Logger.getLogger(ContactsContactGroupsRestoreProvider.class.getName());
	/**
	 * Only these columns pass the include filter; _sprite_sync_marker must stay in the list
	 * because onContentValues throws when it is missing.
	 */
	private static final String[] CONTACTS_CONTRACT_GROUPS_RESTORE_PROPERTIES = new String[]{
			"_id"
			,"group_visible"
			,"notes"
			,"should_sync"
			,"system_id"
			,"title"
			,"sync1"
			,"sync2"
			,"sync3"
			,"sync4"
			,"account_name"
			,"account_type"
			,"sourceid"
			,"package_id"
			,"version"
			,"title_res"
			,"deleted"
			,"group_rev"
			,"group_uid"
			,"_sprite_sync_marker"
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsContractGroups;

	/**
	 * Ids of device groups that the extension group table marks as not deletable; created by
	 * preRestore, which therefore has to run before onContentValues reads it.
	 */
	private Set<String> readOnlyGroups;
	/**
	 * Needed by SyncHelper.isSynced when preRestore decides which groups to delete.
	 */
	private final Context context;

	@Inject
	public ContactsContactGroupsRestoreProvider(Context context,
			IContentResolver contactResolver,
			IContentUriMap uriMap) {
		super( Category.Contacts,
				ENTRY_ID,
				contactResolver,
				uriMap,
				new IncludePropertyFilter(CONTACTS_CONTRACT_GROUPS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(ContactsContract.Groups.CONTENT_URI),
				ContactsContract.Groups.CONTENT_URI,
				"_id");

		this.context = context;

		// reset the cached column support checks
		deviceSupportsPackageID = null;
		deviceSupportsVersion = null;
		deviceSupportsTitleRes = null;
		deviceSupportsDeleted = null;
		deviceSupportsGroupRev = null;
		deviceSupportsGroupUID = null;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
		readOnlyGroups = Sets.newHashSet();

		ContentUriUtils.deleteFiltered(contentResolver,
				ContactsContract.Groups.CONTENT_URI,
				"_id",
				new Predicate<Cursor>() {

					@Override
					public boolean apply(Cursor c) {
						String id = CursorUtils.getStringValue(c, "_id");
						boolean isDeletable = true;
						try {

							// Looks up the group's is_deletable flag in the extension group table;
							// when no row comes back the group counts as deletable.
							Cursor c2 = contentResolver.query(LgeExtensionContacts.Group.CONTENT_URI,
									new String[]{ "is_deletable" },
									"group_id=?",
									new String[] { id },
									null);

							if (CursorUtils.moveToFirst(c2)) {
								// A value of 0 marks the group read-only, and its id is remembered
								// so that a backup row with the same id is skipped later.
								isDeletable = CursorUtils.getIntValue(c2, "is_deletable") != 0;
								if (!isDeletable) {
									readOnlyGroups.add(id);
								}
							}
							CursorUtils.safeClose(c2);
						}
						catch (SecurityException e){
							logger.fine(e.getMessage());
						}

						// Only groups that are deletable and not synced are deleted; all others
						// stay on the device.
						return isDeletable && !SyncHelper.isSynced(context, c);
					}           	
				});
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Captured before the base call, because the read-only check below uses the row's original
		// backup _id.
		String oldId = contentValues.getAsString("_id");

		if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
			return ContentValuesResult.Skip; 
		}

		if (!contentValues.containsKey("_sprite_sync_marker")) {
			throw new IllegalStateException("Must be a SYNC_SPRITE_SYNC_MARKER in the container");
		}

		// Only the exact string 1 marks a synced group; any other value lets the row continue. The
		// marker is removed so it is not part of the values handed on.
		boolean synced = contentValues.getAsString("_sprite_sync_marker").equals("1"); 
		contentValues.remove("_sprite_sync_marker");

		if (synced) {
			return ContentValuesResult.Skip;
		} else if (readOnlyGroups.contains(oldId)) {
			return ContentValuesResult.Skip;
		} else {

			// Check once whether the provider accepts these columns
			if (deviceSupportsPackageID == null) {
				try {
					deviceSupportsPackageID = new ContentInsertSupported(
							getContentResolver(),
							ContactsContract.Groups.CONTENT_URI)
					.withValue("package_id", "1")
					.isSupported();
					logger.fine("deviceSupportsPackageID field supported: " + deviceSupportsPackageID);
				}
				catch (NullPointerException e){
					logger.finest("deviceSupportsPackageID in ContentInsertSupported test returned a NullPointerException");
					deviceSupportsPackageID = false;
				}
			}

			if (deviceSupportsVersion == null) {
				try {
					deviceSupportsVersion = new ContentInsertSupported(
							getContentResolver(),
							ContactsContract.Groups.CONTENT_URI)
					.withValue("version", "1")
					.isSupported();
					logger.fine("deviceSupportsVersion field supported: " + deviceSupportsVersion);
				}
				catch (NullPointerException e){
					logger.finest("deviceSupportsVersion in ContentInsertSupported test returned a NullPointerException");
					deviceSupportsVersion = false;
				}
			}

			if (deviceSupportsTitleRes == null) {
				try {
					deviceSupportsTitleRes = new ContentInsertSupported(
							getContentResolver(),
							ContactsContract.Groups.CONTENT_URI)
					.withValue("title_res", "1")
					.isSupported();
					logger.fine("deviceSupportsTitleRes field supported: " + deviceSupportsTitleRes);
				}
				catch (NullPointerException e){
					logger.finest("deviceSupportsTitleRes in ContentInsertSupported test returned a NullPointerException");
					deviceSupportsTitleRes = false;
				}
			}

			if (deviceSupportsDeleted == null) {
				try {
					deviceSupportsDeleted = new ContentInsertSupported(
							getContentResolver(),
							ContactsContract.Groups.CONTENT_URI)
					.withValue("deleted", "1")
					.isSupported();
					logger.fine("deviceSupportsDeleted field supported: " + deviceSupportsDeleted);
				}
				catch (NullPointerException e){
					logger.finest("deviceSupportsDeleted in ContentInsertSupported test returned a NullPointerException");
					deviceSupportsDeleted = false;
				}
			}

			if (deviceSupportsGroupRev == null) {
				try {
					deviceSupportsGroupRev = new ContentInsertSupported(
							getContentResolver(),
							ContactsContract.Groups.CONTENT_URI)
					.withValue("group_rev", "1")
					.isSupported(true);
					logger.fine("deviceSupportsGroupRev field supported: " + deviceSupportsGroupRev);
				}
				catch (NullPointerException e){
					logger.finest("deviceSupportsGroupRev in ContentInsertSupported test returned a NullPointerException");
					deviceSupportsGroupRev = false;
				}
			}

			if (deviceSupportsGroupUID == null) {
				try {
					deviceSupportsGroupUID = new ContentInsertSupported(
							getContentResolver(),
							ContactsContract.Groups.CONTENT_URI)
					.withValue("group_uid", "1")
					.isSupported(true);
					logger.fine("deviceSupportsGroupUID field supported: " + deviceSupportsGroupUID);
				}
				catch (NullPointerException e){
					logger.finest("deviceSupportsGroupUID in ContentInsertSupported test returned a NullPointerException");
					deviceSupportsGroupUID = false;
				}
			}

			// The first four columns are removed only when present. group_rev and group_uid are
			// removed whenever they are unsupported, which does nothing for an absent key.
			if (!deviceSupportsPackageID && contentValues.containsKey("package_id")){
				contentValues.remove("package_id");
			}
			if (!deviceSupportsVersion && contentValues.containsKey("version")){
				contentValues.remove("version");
			}
			if (!deviceSupportsTitleRes && contentValues.containsKey("title_res")){
				contentValues.remove("title_res");
			}
			if (!deviceSupportsDeleted && contentValues.containsKey("deleted")){
				contentValues.remove("deleted");
			}
			if (!deviceSupportsGroupRev) {
				contentValues.remove("group_rev");
			}
			if (!deviceSupportsGroupUID) {
				contentValues.remove("group_uid");
			}

			// From API 14 on, copy the title of the default groups into an empty notes field
			if (Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH)){
				String title = contentValues.getAsString("title");
				String notes = contentValues.getAsString("notes");
				// The title match ignores case. Example: title friends with no notes gets notes
				// set to friends. Existing notes, or a title other than Family, Friends or
				// Coworkers, leave notes unchanged.
				if (title != null && (title.equalsIgnoreCase("Family") || title.equalsIgnoreCase("Friends") || title.equalsIgnoreCase("Coworkers"))){
					if(notes == null){
						contentValues.put("notes", title);
					}
				}
			}


			// Rows reaching this point have had every unsupported probed column stripped and are
			// handed back for processing.
			return ContentValuesResult.Process;
		}
	}

	// Cached contentProvider Test for deviceSupportsPackageID
	static Boolean deviceSupportsPackageID = null;
	// Cached contentProvider Test for deviceSupportsVersion
	static Boolean deviceSupportsVersion = null;
	// Cached contentProvider Test for deviceSupportsTitleRes
	static Boolean deviceSupportsTitleRes = null;
	// Cached contentProvider Test for deviceSupportsDeleted
	static Boolean deviceSupportsDeleted = null;
	// Cached contentProvider Test for deviceSupportsGroupRev
	static Boolean deviceSupportsGroupRev = null;
	// Cached contentProvider Test for deviceSupportsGroupUID
	static Boolean deviceSupportsGroupUID = null;
}
