/*
 * Holds only the entry type constant for Google account entries.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import com.belvirix.backup.imagefile.EntryType;

public class GoogleAccountRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.GoogleAccounts;
}
