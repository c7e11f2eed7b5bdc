/*
 * Backs up the media-store images that LG memos reference, as metadata and file entries under the
 * pre-installed applications category. It does not query every image: this object acts as the item
 * resolver for the metadata definition. It returns the ids that LgeMemoBackupProvider collected
 * into the shared ProviderContext list. preBackup must run first to fetch that list and a second
 * list stored under the media images provider's filter key. After the base backup finishes, all
 * memo image ids are added to that second list.
 */
package com.belvirix.backup.provider.backup;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.IQueryBuilder;
import com.belvirix.android.content.LgMemo;
import com.belvirix.backup.content.BackupUriByItemResolver;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.FilterList;
import com.belvirix.backup.provider.ProviderContext;

import java.util.logging.Logger;

public class LgeMemoMediaImageBackupProvider extends MediaBackupProviderBase implements BackupUriByItemResolver
{
    private final static String MEMO_PACKAGE_NAME = "com.lge.memo";

    @SuppressWarnings("unused")
    private static final Logger logger = Logger.getLogger(LgeMemoMediaImageBackupProvider.class.getSimpleName());

    /**
     * Context key under which the memo content provider puts image ids for this provider to read.
     */
    public static final String PROVIDER_CONTEXT_MEMO_MEDIA_IMAGES = "com.belvirix.backup.provider.backup.LgeMemoMediaImageBackupProvider.MEMO_MEDIA_IMAGES";

    public static final EntryType ENTRY_ID = EntryType.LgeMemoMediaImage;

    public static final ContentUriBackupDefinition[] CONTENT_URI_DEFS = new ContentUriBackupDefinition[]
    {
        ContentUriBackupDefinition.create(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, EntryType.LgeMemoMediaImageMetadata).build()
    };

    /**
     * Filled by LgeMemoBackupProvider's onProperty; getItemIds returns whatever it holds when
     * called.
     */
    private FilterList<Long> mediaImageIds;
    /**
     * Receives the memo image ids after backup and is shared through the context under the literal
     * key in preBackup.
     */
    private FilterList<Long> filterIds;

    private final Context context;

    @Inject
    public LgeMemoMediaImageBackupProvider(Context context, IContentResolver contentResolver)
    {
        super(Category.ApplicationsPreInstalled, ENTRY_ID, EntryType.LgeMemoMediaImageFile, contentResolver, CONTENT_URI_DEFS);
        this.context = context;

        // getItemIds and getItemUri below now decide which images the metadata definition covers.
        getDefinition(EntryType.LgeMemoMediaImageMetadata).setItemResolver(this);
    }

    @Override
    public int getPriority()
    {
        // The memo content backup collects the media image ids this provider backs up.
        return 600;
    }

    @Override
    public void preBackup(ProviderContext providerContext)
    {
        super.preBackup(providerContext);

        this.mediaImageIds = FilterList.createFromContextOrThrow(providerContext, PROVIDER_CONTEXT_MEMO_MEDIA_IMAGES);
        this.filterIds = FilterList.createFromContext(providerContext, "com.belvirix.backup.provider.backup.MediaImagesBackupProvider.PROVIDER_CONTEXT_FILTER_MEDIA_IMAGES");
    }

    @Override
    public void buildIndex(Index index) throws Exception
    {
        // Check to see if the package is supported.
        PackageManager packageManager = context.getPackageManager();

        // Support depends only on the memo package being installed, with the same check
        // LgeMemoBackupProvider uses.
        boolean isSupported = true;
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(MEMO_PACKAGE_NAME, 0);

            if (packageInfo == null)
            {
                isSupported = false;
            }
        }
        catch (NameNotFoundException e)
        {
            // This package isn't installed, simply catch this exception and realize this package is not supported.
            isSupported = false;
        }

        if (!isSupported)
        {
            index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
        }
        else
        {
            Cursor memoImageUriCursor = null;

            try
            {
                IContentResolver contentResolver = getContentResolver();
                // The number of memos with a non-null image_uri serves as the count for both
                // metadata and files. For example, 3 such memos index 1 root entry, 3 metadata
                // entries and 3 file entries.
                memoImageUriCursor = contentResolver.query(LgMemo.Memo.getContentUri(contentResolver),
                                                           new String[] { "image_uri" },
                                                           "image_uri is not null",
                                                           null, null);

                // moveToFirst is false for an empty result, so nothing is indexed when no memo has
                // an image.
                if (memoImageUriCursor != null && memoImageUriCursor.moveToFirst())
                {
                    index.updateCategoryEntryItem(Category.ApplicationsPreInstalled, EntryType.LgeMemoMediaImage, 1);
                    index.updateCategoryEntryItem(Category.ApplicationsPreInstalled, EntryType.LgeMemoMediaImageMetadata, memoImageUriCursor.getCount());
                    index.updateCategoryEntryItem(Category.ApplicationsPreInstalled, EntryType.LgeMemoMediaImageFile, memoImageUriCursor.getCount());
                }
            }
            finally
            {
                // The cursor is closed in finally, so a failing query or index update still
                // releases it.
                if (memoImageUriCursor != null)
                {
                    memoImageUriCursor.close();
                }
            }
        }
    }

    @Override
    public void backup(IImageWriter writer, Index index) throws Exception
    {
        // The base backup runs to completion first; only then are the memo ids copied into the
        // filter list.
        super.backup(writer, index);

        this.filterIds.addAll(this.mediaImageIds);
    }

    @Override
    public Iterable<Long> getItemIds(Uri uri, IContentResolver contentResolver,
                                     IQueryBuilder queryBuilder)
    {
        // The URI, resolver and query builder are ignored; the ids are exactly those collected
        // from memo properties.
        return this.mediaImageIds.getList();
    }

    @Override
    public Uri getItemUri(long id)
    {
        // Rebuilds the image URI from an id; for example, 42 gives the external images content URI
        // with /42 appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }
}
