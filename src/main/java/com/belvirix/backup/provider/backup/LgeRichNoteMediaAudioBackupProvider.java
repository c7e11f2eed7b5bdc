/*
 * Backs up the audio recordings that rich notes point to, apart from the general audio backup.
 * buildIndex scans the data column of every note, turns audio references into MediaStore audio IDs
 * and counts them. The metadata definition then resolves its items through this class, so only
 * those IDs are read. preBackup publishes the same IDs into the provider context, including
 * MediaAudioBackupProvider's filter list. buildIndex must run before preBackup or getItemIds,
 * because it creates mediaAudioIds.
 */
package com.belvirix.backup.provider.backup;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.IQueryBuilder;
import com.belvirix.android.content.LgRichNote;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.content.BackupUriByItemResolver;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.FilterList;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.util.ActionUnary;

import java.util.logging.Logger;

public class LgeRichNoteMediaAudioBackupProvider extends MediaBackupProviderBase implements BackupUriByItemResolver {

    /**
     * Context key under which preBackup stores the collected note audio IDs.
     */
    public static final String PROVIDER_CONTEXT_RICH_NOTE_MEDIA_AUDIO = "com.belvirix.backup.provider.backup.LgeRichNoteMediaAudioBackupProvider.RICH_NOTE_MEDIA_AUDIO";

    private static final Logger logger = Logger.getLogger(LgeRichNoteMediaAudioBackupProvider.class.getSimpleName());
    public static final EntryType ENTRY_ID = EntryType.LgeRichNoteMediaAudio;

    public static final ContentUriBackupDefinition[] CONTENT_URI_DEFS = {
            ContentUriBackupDefinition.create(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EntryType.LgeRichNoteMediaAudioMetadata).build()
    };

    private FilterList<Long> mediaAudioIds;

    @Inject
    public LgeRichNoteMediaAudioBackupProvider(IContentResolver contentResolver) {
        super(Category.ApplicationsPreInstalled,
              ENTRY_ID,
              EntryType.LgeRichNoteMediaAudioFile,
              contentResolver,
              CONTENT_URI_DEFS);

        // Registers this object as the item resolver of the metadata entry, so its rows come from
        // getItemIds and getItemUri.
        getDefinition(EntryType.LgeRichNoteMediaAudioMetadata).setItemResolver(this);
    }

    @Override
    public int getPriority() {
        return BACKUP_PROVIDER_RICHNOTE_MEDIA_AUDIO_PRI;
    }

    @Override
    public void preBackup(ProviderContext providerContext) {
        super.preBackup(providerContext);

        mediaAudioIds.addToContext(providerContext, PROVIDER_CONTEXT_RICH_NOTE_MEDIA_AUDIO);

        // Adding the IDs to MediaAudioBackupProvider's filter list makes that provider's
        // onContainer return false for these rows.
        FilterList<Long> filterIds = FilterList.createFromContext(providerContext, MediaAudioBackupProvider.PROVIDER_CONTEXT_FILTER_MEDIA_AUDIO);
        filterIds.addAll(mediaAudioIds);
    }

    @Override
    public void buildIndex(final Index index) throws Exception {
        // A fresh list on each call keeps IDs from an earlier index pass from being counted or
        // backed up again.
        mediaAudioIds = FilterList.<Long>create();

        // next update based on media items in RichNote data field
        index.updateCategoryEntryItem(Category.ApplicationsPreInstalled, EntryType.LgeRichNoteMediaAudio, 1);
        // Each note whose data holds an audio URI adds one to both the metadata and the file
        // entry, so three such notes give counts of 3 and 3 while the root stays at 1. The base
        // buildIndex is not called, so its count doubling does not apply here.
        ContentUriUtils.forEach(getContentResolver(),
                                LgRichNote.CONTENT_URI,
                                QueryBuilder.create().withProjections(new String[]{"data"}),
                                new ActionUnary<Cursor>(){
             @Override
            public void execute(Cursor c) {
                 String data = c.getString(0);

                 if (!TextUtils.isEmpty(data)) {
                     Uri uri = LgRichNote.getAudioUri(data);
                     if (uri != null) {
                         long id = ContentUris.parseId(uri);
                         logger.finest("Found media audio " + uri + " in RichNote data");
                         mediaAudioIds.add(id);

                         index.updateCategoryEntryItem(Category.ApplicationsPreInstalled, EntryType.LgeRichNoteMediaAudioMetadata, 1);
                         index.updateCategoryEntryItem(Category.ApplicationsPreInstalled, EntryType.LgeRichNoteMediaAudioFile, 1);
                     }
                 }
            }
        });
    }

    @Override
    public void backup(IImageWriter imageWriter, Index index) throws Exception {
        super.backup(imageWriter, index);
    }

    @Override
    public Iterable<Long> getItemIds(Uri uri, IContentResolver contentResolver, IQueryBuilder queryBuilder) {
        return mediaAudioIds.getList();
    }

    @Override
    public Uri getItemUri(long id) {
        // ID 42 yields the external audio media URI ending in /42, the row read for that metadata
        // item.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
}
