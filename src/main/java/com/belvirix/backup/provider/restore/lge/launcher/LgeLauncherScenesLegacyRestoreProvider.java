/*
 * Restores launcher scenes under the system settings category, using the legacy scenes entry type
 * and the shared scenes base class.
 */
package com.belvirix.backup.provider.restore.lge.launcher;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class LgeLauncherScenesLegacyRestoreProvider extends LgeLauncherScenesRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.LgeLauncherScenesLegacy;
	
	@Inject
	public LgeLauncherScenesLegacyRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap contentUriMap) {
		super(context, contentResolver, Category.SystemSettings, ENTRY_ID, contentUriMap);
	}
}
