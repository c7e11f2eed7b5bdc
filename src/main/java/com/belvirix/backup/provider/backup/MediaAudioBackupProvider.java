/*
 * Backs up device audio: the external and internal audio tables, the external playlists and their
 * members, and, through MediaBackupProviderBase, each audio file named in a DATA column, stored as
 * FileAudio under the Audio category. Audio IDs placed in the context list named by
 * PROVIDER_CONTEXT_FILTER_MEDIA_AUDIO are skipped during the table backup.
 */
package com.belvirix.backup.provider.backup;

import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.collections.Sets;

public class MediaAudioBackupProvider extends MediaBackupProviderBase {
	public static final String PROVIDER_CONTEXT_FILTER_MEDIA_AUDIO = "com.belvirix.backup.provider.backup.MediaAudioBackupProvider.PROVIDER_CONTEXT_FILTER_MEDIA_AUDIO";
	
	public static final EntryType ENTRY_ID = EntryType.MediaAudio;
	
	/**
	 * Entry types with no file extraction: the base class ignores their DATA column and leaves
	 * their index counts undoubled.
	 */
	public static final EntryType[] DONT_EXTRACT_FILE_NAME = {
		EntryType.MediaAudioPlaylists,
		EntryType.MediaAudioPlaylistsMembers
	};
	
	@SuppressWarnings("deprecation")
	private static final String[] PLAYLIST_MEMBER_COLS = {
		BaseColumns._ID,
		Playlists.Members.PLAYLIST_ID,
		Playlists.Members.AUDIO_ID,
		Playlists.Members.PLAY_ORDER
	};
	
	/**
	 * The members definition reads the playlists URI with the "members" sub-directory, limited to
	 * the four PLAYLIST_MEMBER_COLS columns.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
		new ContentUriBackupDefinition(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EntryType.MediaAudioExternal),
		new ContentUriBackupDefinition(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, EntryType.MediaAudioInternal),
		new ContentUriBackupDefinition(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, EntryType.MediaAudioPlaylists),
		ContentUriBackupDefinition.create(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, EntryType.MediaAudioPlaylistsMembers)
			.hasSubDirectory("members")
			.withQueryBuilder(QueryBuilder.create().withProjections(PLAYLIST_MEMBER_COLS))
			.build()
	};
	
	
	@Inject
	public MediaAudioBackupProvider(IContentResolver contentResolver) {
		super(
			Category.Audio,
			ENTRY_ID,
			EntryType.FileAudio,
			contentResolver,
			CONTENT_URI_ENTRY_TYPE_MAP,
			Sets.newHashSet(DONT_EXTRACT_FILE_NAME),
			PROVIDER_CONTEXT_FILTER_MEDIA_AUDIO
		);
	}
	
}
