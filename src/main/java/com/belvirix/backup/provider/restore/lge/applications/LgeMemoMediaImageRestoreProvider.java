/*
 * Restores image metadata entries into the external MediaStore images table through
 * MediaImagesRestoreProviderBase, recording each restored image and removing duplicates among
 * them. For each row, onContentValues builds the image's backed-up URI from its _id and holds it
 * in currentUri. itemRestored then attaches the URI the row got on this device and adds the pair
 * to the list fetched in preRestore. postRestore hands that list to ContentUriDuplicateRemover, so
 * preRestore must run before any row is restored.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentUriDuplicateRemover;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.RestoredUri;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.FilterList;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderException;
import com.belvirix.backup.provider.restore.media.MediaImagesRestoreProviderBase;

import java.util.logging.Logger;

public class LgeMemoMediaImageRestoreProvider
        extends
        MediaImagesRestoreProviderBase {
    private static final Logger logger = Logger.getLogger(LgeMemoMediaImageRestoreProvider.class.getSimpleName());

    public static final EntryType ENTRY_ID = EntryType.LgeMemoMediaImageMetadata;

    private static final String[] MATCH_COLUMNS = new String[] {
            "_display_name",
            "mime_type",
            "title",
            "date_added",
            "_data",
            "_size",
            "datetaken",
            "datetaken",
            "isprivate",
            "latitude",
            "longitude"
    };

    /**
     * Carries one row from onContentValues to itemRestored. Each new row replaces it.
     */
    private RestoredUri currentUri;
    private FilterList<RestoredUri> filteredMediaImages;

    @Inject
    public LgeMemoMediaImageRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap) {
        super(Category.ApplicationsPreInstalled, ENTRY_ID, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentResolver, uriMap);
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        filteredMediaImages = FilterList.createFromContext(providerContext,
                "com.belvirix.backup.provider.restore.media.PROVIDER_CONTEXT_FILTERED_MEDIA_IMAGES");
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues values) {
        // Read before the base call, so the backed-up _id is taken whatever that call does to
        // values. An entry without _id fails when the Long is unboxed to long.
        long originalId = values.getAsLong("_id");

        if (super.onContentValues(values) == ContentValuesResult.Skip) {
            return ContentValuesResult.Skip;
        }

        // Example: _id 42 gives the external images content URI with /42 appended, which is the
        // image's URI in the backup.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, originalId);

        currentUri = new RestoredUri(uri);

        return ContentValuesResult.Process;
    }

    @Override
    protected void itemRestored(Uri uri) {
        super.itemRestored(uri);

        // currentUri now pairs the backed-up URI with the URI the row received on this device.
        currentUri.setNewUri(uri);

        filteredMediaImages.add(currentUri);
    }

    @Override
    public void postRestore() throws RestoreProviderException {
        super.postRestore();

        ContentUriDuplicateRemover duplicateRemover = new ContentUriDuplicateRemover();
        // The base postRestore finishes first. Then the collected images are checked against each
        // other on the MATCH_COLUMNS.
        duplicateRemover.removeDuplicates(getContentResolver(), filteredMediaImages, MATCH_COLUMNS);
    }
}
