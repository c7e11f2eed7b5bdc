package com.belvirix.backup.provider.restore.media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.content.RestoredUri;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.FilterList;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.util.Predicate;

import java.util.logging.Logger;

/**
 * Shared base for internal and external audio restore. Subclasses pass their own EntryType and
 * content URI, and their ENTRY_ID fields hide the one declared here.
 */
public class MediaAudioRestoreProviderBase
	extends MediaContentRestoreProviderBase {
	
	private final static Logger logger = Logger.getLogger(MediaAudioRestoreProviderBase.class.getSimpleName());
	
	public static final EntryType ENTRY_ID = EntryType.MediaAudio;
	/**
	 * Key under which the ProviderContext may hold a list of RestoredUri entries. It must match
	 * the key used wherever that list is stored.
	 */
	public static final String PROVIDER_CONTEXT_FILTERED_MEDIA_AUDIO = "com.belvirix.backup.provider.restore.media.PROVIDER_CONTEXT_FILTERED_MEDIA_AUDIO";

	private FilterList<RestoredUri> filteredMediaAudio;
	
	private static final String[] MEDIA_AUDIO_RESTORE_PROPERTIES = {
		/*
    	 * _ID, The unique ID for a row.
    	 * type: INTEGER (long)
    	 */
    	Audio.Media._ID,
    	
    	/*
    	 * DATA, The data stream for the files
    	 * type: TEXT
    	 */
    	Audio.Media.DATA,
    	
    	/*
    	 * SIZE, the size of the file, in bytes
    	 * type: INTEGER
    	 */
    	Audio.Media.SIZE,
    	
    	/*
    	 * DISPLAY_NAME, the display name of the file
    	 * type: TEXT
    	 */
    	Audio.Media.DISPLAY_NAME,
    	
    	/*
    	 * MIME_TYPE, the MIME type of the file
    	 * type: TEXT
    	 */
    	Audio.Media.MIME_TYPE,
    	
    	/*
    	 * DATE_ADDED, the time the media file was first added
    	 * type: INTEGER (long)
    	 */
    	Audio.Media.DATE_ADDED,
    	
    	/*
    	 * DATE_MODIFIED, the time the media file was last modified
    	 * type: INTEGER (long)
    	 */
    	Audio.Media.DATE_MODIFIED,
    	
    	/*
    	 * TITLE, The title of the content
    	 * type: TEXT
    	 */
    	Audio.Media.TITLE,
    	
    	/*
    	 * DURATION, the duration of the audio file, in milliseconds. 
    	 * type: INTEGER (long)
    	 */
    	Audio.Media.DURATION,

    	/*
    	 * TRACK, the track number of the audio file within its album, if it has one
    	 * type: INTEGER
    	 */
    	Audio.Media.TRACK, 
    	
    	/*
    	 * YEAR, which the song was released in.
    	 * type: INTEGER
    	 */
    	Audio.Media.YEAR,
    	
    	/*
    	 * IS_RINGTONE, Non-zero if the audio file could be a ringtone.
    	 * type: INTEGER (boolean)
    	 */
    	Audio.Media.IS_RINGTONE, 
    	
    	
    	/*
    	 * IS_MUSIC, Non-zero if the audio file is music
    	 * type: INTEGER (boolean)
    	 */
    	Audio.Media.IS_MUSIC,

    	/*
    	 * IS_ALARM, Non-zero if the audio file is an alarm
    	 * type: INTEGER (boolean)
    	 */
    	Audio.Media.IS_ALARM,

    	/*
    	 * IS_NOTIFICATION, Non-zero if the audio file is a notification 
    	 * sound.
    	 * type: INTEGER (boolean)
    	 */
    	Audio.Media.IS_NOTIFICATION,
    	
    	/*
    	 * DATA, The data stream for the files 
    	 * type: TEXT
    	 */
    	Audio.Media.DATA,
    	
    	/*
    	 * ALBUM, The album the audio file is from
    	 * type: TEXT
    	 */
    	Audio.Media.ALBUM,
    	
    	
    	/*
    	 * ARTIST, The artist who created the audio file
    	 * type: TEXT
    	 */
    	Audio.Media.ARTIST,
    	
    	
	};
	
	public MediaAudioRestoreProviderBase(Category category,
			EntryType entryType,
			Uri contentUri,
			IContentResolver contentResolver,
			IContentUriMap contentUriMap) {
		
		// The same URI is both the IdentityUriBuilder target and the contentUri, and
		// Audio.Media._ID is the id property.
		super(category, 
				entryType, 
				contentResolver, 
				contentUriMap,
				new IncludePropertyFilter(MEDIA_AUDIO_RESTORE_PROPERTIES),
				new IdentityUriBuilder(contentUri),
				contentUri,
				Audio.Media._ID);
	}
	
	@Override
	public void preRestore(ProviderContext providerContext) {
		// If this leaves filteredMediaAudio null, isFilteredFromDelete returns false for every
		// row, so no row is kept back.
		filteredMediaAudio = FilterList.createIfExists(providerContext, PROVIDER_CONTEXT_FILTERED_MEDIA_AUDIO);	

		// Existing rows run through the predicate before the restore. A row whose _ID matches the
		// new id of a filtered restored URI gets false, and isFilteredFromDelete logs it as a
		// skipped delete.
		ContentUriUtils.deleteFiltered(contentResolver, contentUri, idPropertyName, new Predicate<Cursor>() {
			@Override
			public boolean apply(Cursor t) {
				return !isFilteredFromDelete(CursorUtils.getLongValue(t, Audio.Media._ID));
			}
		});
	}

	private boolean isFilteredFromDelete(long id) {
		if( filteredMediaAudio != null ) {
			for( RestoredUri restoredUri : filteredMediaAudio.getList() ) {
				long restoredId = ContentUris.parseId(restoredUri.getNewUri());
				if( restoredId == id ) {
					logger.finest("Skipping delete of " + restoredUri.getNewUri());
					return true;
				}				
			}
		}
		return false;
	}
}
