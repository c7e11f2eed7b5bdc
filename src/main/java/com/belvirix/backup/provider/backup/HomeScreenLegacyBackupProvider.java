package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

/**
 * Same launcher content as HomeScreenBackupProvider, but under SystemSettings with the legacy root
 * entry.
 */
public class HomeScreenLegacyBackupProvider extends HomeScreenBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsHomeScreenLegacy;

	@Inject
	public HomeScreenLegacyBackupProvider(IContentResolver contentResolver, Context context) {
		super(contentResolver, context, Category.SystemSettings, ENTRY_ID);
	}

}
