/*
 * Restores downloaded application packages in the ApplicationsDownloaded category. Permission
 * checks, APK cleanup and version checks all come from FileRestoreProviderApplicationBase.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

public class FileRestoreProviderApplicationDownloaded extends FileRestoreProviderApplicationBase {
	public static final EntryType ENTRY_ID = EntryType.FileApplicationDownloaded;

    @Inject
	public FileRestoreProviderApplicationDownloaded(
                Context context,
                IContentResolver contentResolver, 
                ApkInstallManager watcher) {
		
		super(context, contentResolver, Category.ApplicationsDownloaded, ENTRY_ID, watcher);
	}
}
