package com.belvirix.backup.provider.restore.media;

import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Playlists;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

/**
 * Restores playlists into Audio.Playlists.EXTERNAL_CONTENT_URI, keyed by "_id".
 * MediaAudioPlaylistsMembersRestoreProvider looks up new playlist ids in the uri map under this
 * same URI, so member rows rely on these playlists being restored first.
 */
public class MediaAudioPlaylistsRestoreProvider 
	extends ContentRestoreProviderBase {
	
	public static EntryType ENTRY_ID = EntryType.MediaAudioPlaylists;

	private static final String[] MEDIA_AUDIO_PLAYLISTS_RESTORE_PROPERTIES = {
		/*
    	 * _ID, The unique ID for a row.
    	 * type: INTEGER (long)
    	 */
    	Playlists._ID,

    	/*
    	 * _DATA, The data stream for the files
    	 * type: TEXT
    	 */
    	Playlists.DATA,

    	/*
    	 * NAME, The name of the playlist, as it was specified on the device by the user. 
    	 * type: TEXT
    	 */
    	Playlists.NAME,
    	
    	/*
    	 * DATE_ADDED, the time the media file was first added
    	 * type: INTEGER (long)
    	 */
    	Playlists.DATE_ADDED,
    	
    	/*
    	 * DATE_MODIFIED, the time the media file was last modified
    	 * type: INTEGER (long)
    	 */
    	Playlists.DATE_MODIFIED
	};

	@Inject
	public MediaAudioPlaylistsRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap) {
		
		super(Category.Audio, 
				ENTRY_ID, 
				contentResolver, 
				contentUriMap,
				new IncludePropertyFilter(MEDIA_AUDIO_PLAYLISTS_RESTORE_PROPERTIES),
				new IdentityUriBuilder(Audio.Playlists.EXTERNAL_CONTENT_URI),
				Audio.Playlists.EXTERNAL_CONTENT_URI,
				"_id");
	}
}
