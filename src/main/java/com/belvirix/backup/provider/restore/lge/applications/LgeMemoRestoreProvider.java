/*
 * Restores memos into the table at LgMemo.Memo's content URI when the package named in isSupported
 * is installed. It then points each memo's image_uri at the image's new id on this device.
 * onContentValues remembers the backed-up image URI of the current row, and itemRestored pairs the
 * memo's new id with that image's old id. postRestore looks each old id up in the shared URI map
 * and updates the memo row. preRestore must run first, since it both clears the table and creates
 * the list that the later steps fill.
 */
package com.belvirix.backup.provider.restore.lge.applications;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgMemo;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.RestoreProviderException;
import com.belvirix.collections.Lists;

import java.util.List;
import java.util.logging.Logger;

public class LgeMemoRestoreProvider extends ContentRestoreProviderBase {
    private static final Logger logger = Logger.getLogger(LgeMemoRestoreProvider.class.getSimpleName());

    public static final EntryType ENTRY_ID = EntryType.LgMemoEntry;

    private static final String[] RESTORE_PROPERTIES = new String[] {
        "_id", "add_time", "lock", "memo", "memo_length", "modified", "modified_time", "image_uri", "widget_id"
    };

    private Uri lastImageUri;
    private List<Pair<Long,Long>> postRestorePatchIds;
    private Context context;

    @Inject
    public LgeMemoRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap uriMap) {
        super(Category.ApplicationsPreInstalled, ENTRY_ID, contentResolver, uriMap,
                new IncludePropertyFilter(RESTORE_PROPERTIES),
                new IdentityUriBuilder(LgMemo.Memo.getContentUri(contentResolver)),
                LgMemo.Memo.getContentUri(contentResolver), "_id");

        this.context = context;
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {

        // The package check comes first, so the base check is skipped when the package is missing.
        if(!PackageInformation.isPackageInstalled(context, "com.lge.memo"))
            return false;

        return super.isSupported(index, imageEntryHeader);
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        ContentUriUtils.delete(getContentResolver(), getContentUri(), "_id");
        // A fresh list each time preRestore runs, so pairs from an earlier run are not patched
        // again.
        postRestorePatchIds = Lists.newArrayList();
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues values) {
        // Reset for every row so that a memo without an image does not pick up the previous memo's
        // image URI in itemRestored.
        lastImageUri = null;

        if (values.containsKey("image_uri")) {
            String imageUri = values.getAsString("image_uri");

            if (!TextUtils.isEmpty(imageUri)) {
                lastImageUri = Uri.parse(imageUri);
            }
        }

        return super.onContentValues(values);
    }

    @Override
    protected void itemRestored(Uri uri) {
        if (lastImageUri != null) {
            long memoId = ContentUris.parseId(uri);

            try {
                // Example: an image_uri ending in /42 gives 42. A last segment that is not a
                // number, or a URI that parseId cannot read, is logged, and no patch is queued for
                // that memo.
                long mediaImageId = ContentUris.parseId(lastImageUri);

                postRestorePatchIds.add(Pair.create(memoId, mediaImageId));
            } catch (NumberFormatException e) {
                logger.warning("Format error on URI: " + lastImageUri);
            } catch (UnsupportedOperationException e) {
                logger.warning("Invalid URI cannot parse: " + lastImageUri);
            }
        }
    }

    @Override
    public void postRestore() throws RestoreProviderException {
        super.postRestore();

        for(Pair<Long, Long> p : postRestorePatchIds) {
            String cachedMediaImageId = p.second.toString();

            // The old id is found only if the media images were restored and recorded in the URI
            // map before this runs. Otherwise the memo is not updated.
            if(getUriMap().uriExists(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cachedMediaImageId)) {
                String newId = getUriMap().getNewId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cachedMediaImageId);

                logger.fine("Updating image id on memo from " + cachedMediaImageId + " to " + newId);

                // Example: old id 42 restored as 108 gives the external images URI ending in /108,
                // which is written to the memo whose new id is the pair's first value.
                Uri newMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newId);

                ContentValues values = new ContentValues();
                values.put("image_uri", newMediaUri.toString());

                getContentResolver().update(
                		ContentUris.withAppendedId(LgMemo.Memo.getContentUri(contentResolver), p.first),
                		values);

                logger.finest("Patched media uri on memo " + p.first + " to " + newMediaUri);
            }
            else {
                logger.warning("Unable to find new id for " + ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, p.second));
            }
        }
    }
}
