/*
 * Restores backed-up audio rows into the external MediaStore audio table, reusing
 * MediaAudioRestoreProviderBase for its column filter and for clearing existing rows before the
 * restore.
 */
package com.belvirix.backup.provider.restore.media;

import android.provider.MediaStore.Audio;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

import java.util.logging.Logger;

public class MediaAudioExternalRestoreProvider 
	extends MediaAudioRestoreProviderBase {
	
	public static final EntryType ENTRY_ID = EntryType.MediaAudioExternal;

	@Inject
	public MediaAudioExternalRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap,
			Logger logger) {
		
		// Binds the shared audio base to the Audio category and to the external audio content URI.
		super(Category.Audio, ENTRY_ID, Audio.Media.EXTERNAL_CONTENT_URI, contentResolver, contentUriMap);
	}
}
