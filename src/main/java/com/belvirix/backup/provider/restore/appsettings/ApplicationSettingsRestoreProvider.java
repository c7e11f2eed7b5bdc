/*
 * Holds only the AppSettingsProvider entry type constant and has no restore logic.
 */
package com.belvirix.backup.provider.restore.appsettings;

import com.belvirix.backup.imagefile.EntryType;

public class ApplicationSettingsRestoreProvider
{
	public static final EntryType ENTRY_ID = EntryType.AppSettingsProvider;
}
