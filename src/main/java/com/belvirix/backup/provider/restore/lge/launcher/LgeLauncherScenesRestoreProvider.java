/*
 * Restores launcher scenes under the home category, using the new scenes entry type and the shared
 * scenes base class.
 */
package com.belvirix.backup.provider.restore.lge.launcher;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class LgeLauncherScenesRestoreProvider extends LgeLauncherScenesRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.LgeLauncherScenesNew;

	@Inject
	public LgeLauncherScenesRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap contentUriMap) {
		super(context, contentResolver, Category.Home, ENTRY_ID, contentUriMap);
	}
}
