/*
 * Injectable home-screen provider in the Home category with the SystemSettingsHomeScreenNew root
 * entry; HomeScreenBackupProviderBase chooses the launcher URIs and turns off the placeholder
 * entry.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public class HomeScreenBackupProvider extends HomeScreenBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsHomeScreenNew;

	@Inject
	public HomeScreenBackupProvider(IContentResolver contentResolver, Context context) {
		super(contentResolver, context, Category.Home, ENTRY_ID);
	}

}
