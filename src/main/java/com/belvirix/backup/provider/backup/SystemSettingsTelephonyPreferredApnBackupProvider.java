/*
 * Backs up the preferred-APN content URI as a SystemSettingsTelephonyPreferredApn entry, with no
 * placeholder entry. buildIndex does not call the base indexer. It asks Telephony.PreferredApn for
 * the current preferred id and either records one item or marks the entry removed.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Telephony;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Logger;

public class SystemSettingsTelephonyPreferredApnBackupProvider
	extends ContentBackupProviderBase {

	private static Logger logger = Logger.getLogger(SystemSettingsTelephonyPreferredApnBackupProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsTelephonyPreferredApn;

	/**
	 * This uses the plain constructor, so it has no version and no query builder, unlike the
	 * carriers definitions.
	 */
	public static ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
		new ContentUriBackupDefinition(Telephony.PreferredApn.CONTENT_URI, EntryType.SystemSettingsTelephonyPreferredApn)
	};

	@Inject
	public SystemSettingsTelephonyPreferredApnBackupProvider(IContentResolver contentResolver, Context context)
	{
		super(Category.SystemSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		super.setCreatePlaceholderEntry(false);
	}

	@Override
	public int getPriority() {
		return BACKUP_PROVIDER_TELEPHONY_PREFERRED_APN;
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		Long preferredApn = Telephony.PreferredApn.getPreferredApnId(getContentResolver());
		// A null id and -1 both mean no preferred APN. For example, an id of 5 records a count of
		// 1, while -1 or null removes the entry from the index.
		if (preferredApn != null && preferredApn.longValue() != -1) {
			index.updateCategoryEntryItem(Category.SystemSettings, ENTRY_ID, 1);
		} else {
			index.setCategoryEntryItemRemoved(Category.SystemSettings, ENTRY_ID);
		}
	}
}
