/*
 * Restores playlist membership rows into MediaStore and translates backed-up ids into the ids now
 * in use. restoreItem hands the entry to a ContentProviderRestore that uses this object both as
 * the row inspector and as the URI builder. For each row, onContentValues rewrites AUDIO_ID
 * through the id map and moves the mapped PLAYLIST_ID into newPlaylistId. getUri then turns that
 * id into the playlist's members URI, so the row is inserted under its new playlist.
 */
package com.belvirix.backup.provider.restore.media;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Playlists;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentProviderRestore;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IContentValuesInspector;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;

import java.util.logging.Logger;

public class MediaAudioPlaylistsMembersRestoreProvider
	extends RestoreProviderBase
	implements IContentValuesInspector, IUriBuilder {
	
	public static EntryType ENTRY_ID = EntryType.MediaAudioPlaylistsMembers;
	private final IContentResolver contentResolver;
	private final IContentUriMap uriMap;
	private final Logger logger;
	
	/**
	 * Only these three columns pass the IncludePropertyFilter; PLAYLIST_ID is later taken out of
	 * the values and carried in the target URI instead.
	 */
	private static final String[] MEDIA_AUDIO_PLAYLISTS_MEMBERS_RESTORE_PROPERTIES = {
    	/*
    	 * PLAYLIST_ID,  the _ID of the playlist.
    	 * type: UINT32
    	 */
    	Playlists.Members.PLAYLIST_ID,

    	/*
    	 * AUDIO_ID, the _ID of the Media.EXTERNAL or Media.INTERNAL record), to place in the playlist.
    	 * type: INTEGER
    	 */
    	Playlists.Members.AUDIO_ID,

		/*
		 * PLAY_ORDER, the order of the files in the playlist, starting with 0.
    	 * type: INTEGER
    	 */
    	Playlists.Members.PLAY_ORDER
	};

	@Inject
	public MediaAudioPlaylistsMembersRestoreProvider(IContentResolver contentResolver,
			IContentUriMap contentUriMap,
			Logger logger) {
		
		super(Category.Audio, ENTRY_ID);
		
		this.contentResolver = contentResolver;		
		this.uriMap = contentUriMap;
		this.logger = logger;
	}
	
	@Override
	public void preRestore(ProviderContext providerContext) {
	}
	
	@Override
	public void restoreItem(EntryHeader entry, IImageReader reader)
		throws Exception {
		
		// An entry of any other type is rejected before anything is read from the reader.
		if(entry.getEntryType() != ENTRY_ID.getValue()) {
			logger.severe("EntryType " + entry.getEntryType() + " is not MediaAudioPlaylistsMembers");
			throw new ImageFileFormatException("EntryType does not match");
		}
		
		ContentProviderRestore restore = new ContentProviderRestore(reader, new IncludePropertyFilter(MEDIA_AUDIO_PLAYLISTS_MEMBERS_RESTORE_PROPERTIES), this);			
		
		restore.restoreUri(this, contentResolver, entry);
	}

	/**
	 * Set by onContentValues and read by getUri, so getUri must follow onContentValues for the
	 * same row; before the first row it is null, and Long.parseLong then throws
	 * NumberFormatException.
	 */
	private String newPlaylistId;

	public ContentValuesResult onContentValues(ContentValues values) {
		String value = values.getAsString(Playlists.Members.AUDIO_ID);
		// Audio ids are always looked up in the external audio table's map, whichever table the
		// member came from.
		String newValue = uriMap.getNewId(Audio.Media.EXTERNAL_CONTENT_URI, value);		
		logger.fine("Updated Members.AUDIO_ID from " + value + " to " + newValue);
		values.put(Playlists.Members.AUDIO_ID, newValue);
		
		value = values.getAsString(Playlists.Members.PLAYLIST_ID);
		newValue = uriMap.getNewId(Playlists.EXTERNAL_CONTENT_URI, value);		
		logger.fine("Mapped Members.PLAYLIST_ID from " + value + " to " + newValue);
		
		newPlaylistId = newValue;
		// Removed because the members URI already names the playlist; the mapped id is kept only
		// in newPlaylistId.
		values.remove(Playlists.Members.PLAYLIST_ID);
		
		return ContentValuesResult.Process;
	}
	
	public Uri getUri() {
		long id = Long.parseLong(newPlaylistId);
		return Playlists.Members.getContentUri("external", id);
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader entry) {
		// Members are always restored within a playlist, so no separate check is made here.
		return true;
	}
}
