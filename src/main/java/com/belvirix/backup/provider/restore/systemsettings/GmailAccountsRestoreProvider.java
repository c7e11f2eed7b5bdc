/*
 * Holds only the entry type constant for Gmail account entries.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import com.belvirix.backup.imagefile.EntryType;

public class GmailAccountsRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.GmailAccounts;
}
