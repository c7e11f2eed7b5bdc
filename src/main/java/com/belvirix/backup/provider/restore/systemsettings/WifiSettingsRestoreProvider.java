/*
 * Holds only the Wi-Fi settings entry type constant and no restore behaviour.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import com.belvirix.backup.imagefile.EntryType;

public class WifiSettingsRestoreProvider {
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWifi;	
}
