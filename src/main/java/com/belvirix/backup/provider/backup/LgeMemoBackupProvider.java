/*
 * Backs up LG memo entries and deleted-memo records under the pre-installed applications category
 * when the memo package is installed. While the memos are written, it collects the ids of media
 * images that they reference. preBackup fetches a shared id list from the ProviderContext under
 * the media image provider's key, and onBeginContentBackup registers this object as the writer's
 * property inspector. onProperty then sees each written property and adds the id parsed from each
 * image_uri to that list, which LgeMemoMediaImageBackupProvider reads later.
 */
package com.belvirix.backup.provider.backup;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgMemo;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IUriResolver;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.FilterList;
import com.belvirix.backup.provider.ProviderContext;

import java.util.logging.Logger;

public class LgeMemoBackupProvider extends ContentBackupProviderBase implements BackupPropertyInspector
{
    private static final String MEMO_PACKAGE_NAME = "com.lge.memo";

    private static final Logger logger = Logger.getLogger(LgeMemoBackupProvider.class.getSimpleName());

    public static final EntryType ENTRY_ID = EntryType.LgMemoRoot;

    /**
     * Resolver-based definitions look up the URI at run time through the classes below, rather
     * than holding a fixed constant.
     */
    public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        new ContentUriBackupDefinition(new LgMemoMemoUriResolver(), EntryType.LgMemoEntry),
        new ContentUriBackupDefinition(new LgMemoDeleteUriResolver(), EntryType.LgMemoDeleteEntry)
    };

    private final Context context;

    /**
     * Stays null until preBackup runs, so onProperty depends on preBackup having been called
     * first.
     */
    private FilterList<Long> mediaIdsList;

    @Inject
    public LgeMemoBackupProvider(Context context, IContentResolver contentResolver)
    {
        super(Category.ApplicationsPreInstalled, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
        this.context = context;
    }

    @Override
    public void buildIndex(Index index) throws Exception
    {
        // Check to see if the package is supported.
        PackageManager packageManager = context.getPackageManager();

        // Starts as true; only a null PackageInfo or a NameNotFoundException clears it.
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
            // Only the root entry type is marked, and the base class indexing of the memo and
            // delete tables is skipped.
            index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
        }
        else
        {
            super.buildIndex(index);
        }
    }

    @Override
    public void preBackup(ProviderContext providerContext)
    {
        super.preBackup(providerContext);

        // Uses the key owned by the media image provider, so ids added here reach that provider
        // through the same context.
        this.mediaIdsList = FilterList.createFromContext(providerContext, LgeMemoMediaImageBackupProvider.PROVIDER_CONTEXT_MEMO_MEDIA_IMAGES);
    }

    @Override
    protected void onBeginContentBackup(ContentProviderBackup writer)
    {
        super.onBeginContentBackup(writer);

        // After this call, each property written for memo and delete rows passes through
        // onProperty.
        writer.setPropertyInspector(this);
    }

    @Override
    public void onProperty(String propName, PropertyValue propValue, EntryType entryType) throws Exception
    {
        // Only image_uri values are inspected; all other properties pass through untouched, and
        // empty values are skipped.
        if (propName.equals("image_uri"))
        {
            if (!TextUtils.isEmpty(propValue.getStringValue()))
            {
                try
                {
                    // parseId reads the last path segment as a number, so a URI ending in
                    // /images/media/42 yields 42. A non-numeric segment throws
                    // NumberFormatException and a non-hierarchical URI throws
                    // UnsupportedOperationException; both are logged and skipped so the memo
                    // backup continues.
                    long mediaImageId = ContentUris.parseId(Uri.parse(propValue.getStringValue()));

                    logger.finest("Added media image id " + mediaImageId + " to list of memo media items");
                    this.mediaIdsList.add(mediaImageId);
                }
                catch (NumberFormatException e)
                {
                    logger.warning("Invalid URI cannot parse: " + propValue.getStringValue());
                }
                catch (UnsupportedOperationException e)
                {
                    logger.warning("Unsupported URI cannot parse: " + propValue.getStringValue());
                }
            }
        }
    }

    /**
     * Supplies the memo table URI by asking LgMemo.Memo with the current resolver each time getUri
     * is called.
     */
    public static class LgMemoMemoUriResolver implements IUriResolver
    {
        @Override
        public Uri getUri(IContentResolver contentResolver)
        {
            return LgMemo.Memo.getContentUri(contentResolver);
        }
    }

    /**
     * Same as the memo resolver, but for the deleted-memo table.
     */
    public static class LgMemoDeleteUriResolver implements IUriResolver
    {
        @Override
        public Uri getUri(IContentResolver contentResolver)
        {
            return LgMemo.Delete.getContentUri(contentResolver);
        }
    }
}
