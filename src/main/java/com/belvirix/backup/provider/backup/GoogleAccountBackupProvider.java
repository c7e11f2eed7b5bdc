/*
 * Backs up the accounts database in the SystemSettings category by passing GoogleAccounts as root
 * entry, GoogleAccountsData as file entry type and two candidate paths to
 * SpritebudFilesBackupProviderBase.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import java.io.File;

public class GoogleAccountBackupProvider extends SpritebudFilesBackupProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.GoogleAccounts;
	
	/**
	 * Two possible locations of the accounts database; the base class decides how each one is
	 * read.
	 */
	private static final File[] GoogleAccountFiles = new File[] {
		new File("/data/system/accounts.db"),
		new File("/data/system/users/0/accounts.db")};

	@Inject
	public GoogleAccountBackupProvider(Context context) {
		super(context, Category.SystemSettings, ENTRY_ID,
				EntryType.GoogleAccountsData, GoogleAccountFiles);
	}

}
