/*
 * Restores preinstalled application packages in the ApplicationsPreInstalled category. All
 * permission, APK cleanup and version handling come from FileRestoreProviderApplicationBase.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

public class FileRestoreProviderApplicationPreInstalled extends FileRestoreProviderApplicationBase {
	public static final EntryType ENTRY_ID = EntryType.FileApplicationPreInstalled;

    @Inject
	public FileRestoreProviderApplicationPreInstalled(
                Context context,
                IContentResolver contentResolver,
                ApkInstallManager watcher) {
		
		super(context, contentResolver, Category.ApplicationsPreInstalled, ENTRY_ID, watcher);
	}
}
