/*
 * Backs up every row of the telephony carriers table as SystemSettingsAPNs entries at version 2,
 * and tags each APN container with the id of the preferred APN. buildIndex lists the entry only
 * when the app holds WRITE_APN_SETTINGS; otherwise it marks the entry unsupported.
 * onBeginContentBackup installs a container inspector on the writer. The first APN container that
 * reaches the inspector triggers one query for the preferred APN. The result is cached in
 * preferredApn and reused for every later container, because queriedPreferredApn is never reset on
 * this instance.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.database.Cursor;

import com.google.inject.Inject;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Telephony;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContainerInspector;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.io.IOException;
import java.util.logging.Logger;

public class SystemSettingsLegacyApnBackupProvider
	extends ContentBackupProviderBase {

	private static Logger logger = Logger.getLogger(SystemSettingsLegacyApnBackupProvider.class.getName());

	/**
	 * Passed to the carriers definition through hasVersion, so the APN entries carry version 2.
	 */
	public final static short SYSTEM_SETTINGS_APN_VERSION = 2;

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsAPNs;

	/**
	 * Only one definition is given: the carriers URI with a version and no query builder, unlike
	 * the user-created-only carriers provider.
	 */
	public static ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
		ContentUriBackupDefinition.create(Telephony.Carriers.CONTENT_URI, EntryType.SystemSettingsAPNs)
			.hasVersion(SYSTEM_SETTINGS_APN_VERSION)
			.build()
	};

	private final Context context;

	@Inject
	public SystemSettingsLegacyApnBackupProvider(IContentResolver contentResolver, Context context)
	{
		super(Category.SystemSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		this.context = context;
		super.setCreatePlaceholderEntry(false);
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		// Without this permission the base index step never runs, and the entry is reported as
		// unsupported instead.
		if (PackageInformation.hasPermission(context, "android.permission.WRITE_APN_SETTINGS")) {
			super.buildIndex(index);
		} else {
			index.setCategoryEntryItemUnsupported(getCategory(), ENTRY_ID);
		}
	}

	private String preferredApn;

	/**
	 * Set before the query runs, so an empty, missing or failing query is not retried, and
	 * preferredApn stays null for all later containers.
	 */
	private boolean queriedPreferredApn;

	@Override
	protected void onBeginContentBackup(ContentProviderBackup writer) {
		writer.setContainerInspector(new IContainerInspector() {
			@Override
			public boolean onContainer(BufferedContainer container, EntryType type) throws IOException, ImageFileFormatException {
				// Containers of other entry types pass through unchanged.
				if (type == EntryType.SystemSettingsAPNs) {
					if (!queriedPreferredApn) {
						queriedPreferredApn = true;

						Cursor cursor = null;
						try {
							cursor = context.getContentResolver().query(Telephony.PreferredApn.CONTENT_URI, new String[] { "_id" }, null, null, null);
							// A null cursor or zero rows both count as "no preferred APN". Only
							// the first row's _id is read as a string.
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								preferredApn = cursor.getString(0);
								logger.finest("Preferred APN is " + preferredApn);
							}
							else {
								logger.finest("Cannot find current APN setting to backup");
							}
						} finally {
							// Runs whether or not the query threw, so the cursor is closed on
							// every path.
							CursorUtils.safeClose(cursor);
						}
					}

					// Added to every APN container; when no preferred APN was found, the value is
					// built from null.
					container.addProperty("preferapn", new PropertyValue(preferredApn));
				}

				// Returns true for every entry type, including those it does not touch.
				return true;
			}
		});
	}
}
