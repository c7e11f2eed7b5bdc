/*
 * Restores application package entries in the Applications category. The
 * FileRestoreProviderApplicationBase parent supplies the package destination, the
 * install-permission check, the install-complete handler and the entry version check.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.pm.ApkInstallManager;

public class FileRestoreProviderApplication extends FileRestoreProviderApplicationBase {
	public static final EntryType ENTRY_ID = EntryType.FileApplication;
	
    @Inject
	public FileRestoreProviderApplication(Context context,
                                          IContentResolver contentResolver,
                                          ApkInstallManager apkInstallWatcher) {
		super(context, contentResolver, Category.Applications, ENTRY_ID, apkInstallWatcher);
	}
}
