/*
 * Restores ringtone and notification audio entries through the media audio restore base, aimed at
 * the external storage audio collection under the system settings category.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.provider.MediaStore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.media.MediaAudioRestoreProviderBase;

import java.util.logging.Logger;

public class ExternalRingtoneNotificationRestoreProvider extends MediaAudioRestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsExternalRingtoneNotification;

	@Inject
	public ExternalRingtoneNotificationRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap, Logger logger) {
		// Only the category, entry type, external audio URI, resolver and URI map go to the base.
		super(Category.SystemSettings, ENTRY_ID, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentResolver, contentUriMap);
	}
}
