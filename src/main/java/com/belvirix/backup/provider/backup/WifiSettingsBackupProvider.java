/*
 * Backs up the two Wi-Fi configuration files under /data/misc/wifi. It passes them to
 * SpritebudFilesBackupProviderBase in the SystemSettings category, with settings entry
 * SystemSettingsWifi and data entry SystemSettingsWifiData.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import java.io.File;

public class WifiSettingsBackupProvider
	extends SpritebudFilesBackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWifi;

	/**
	 * These fixed absolute paths are shared by every instance, and their order is kept as listed
	 * when passed to the base class.
	 */
	private static final File[] wifiSettingFiles = new File[] {
		new File("/data/misc/wifi/wpa_supplicant.conf"),
		new File("/data/misc/wifi/ipconfig.txt")
	};

	@Inject
	public WifiSettingsBackupProvider(Context context)
	{
		super(context, Category.SystemSettings, ENTRY_ID, EntryType.SystemSettingsWifiData, wifiSettingFiles);
	}
}
