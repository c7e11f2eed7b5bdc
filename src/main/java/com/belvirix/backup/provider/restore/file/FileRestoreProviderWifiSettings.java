/*
 * Restores the Wi-Fi settings data entry under SystemSettings using the Spritebud-file base class.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSpritebudFile;
import com.belvirix.backup.index.Category;

public class FileRestoreProviderWifiSettings extends FileRestoreProviderSpritebudFileBase {
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWifiData;
	
	@Inject
	public FileRestoreProviderWifiSettings(Context context) {		
		// Each instance builds its own FileContainerDestinationSpritebudFile; this base takes
		// Context first and the destination second, unlike the system-file base.
		super(context, new FileContainerDestinationSpritebudFile(), Category.SystemSettings, ENTRY_ID);	
	}
}
