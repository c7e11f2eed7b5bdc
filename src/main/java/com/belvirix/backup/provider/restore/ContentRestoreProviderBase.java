/*
 * Restores rows of one content URI from an image file. preRestore deletes the existing rows.
 * restoreItem checks the header type and hands the entry to ContentProviderRestore, with this
 * provider as its IContentValuesInspector. onContentValues moves the row's id into oldId before
 * insertion, and itemRestored then maps that old id to the new URI in the shared IContentUriMap,
 * so oldId carries state between those calls.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentProviderRestore;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IContentValuesInspector;
import com.belvirix.backup.content.IPropertyFilter;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ContentRestoreProviderBase extends RestoreProviderBase
        implements IContentValuesInspector {

    private static Logger logger = Logger
            .getLogger(ContentRestoreProviderBase.class.getName());

    /**
     * Id of the row last seen by onContentValues. itemRestored reads it, so it must be set before
     * the new URI is reported.
     */
    protected String oldId;

    protected final IContentResolver contentResolver;
    protected final IContentUriMap uriMap;
    protected final IPropertyFilter restorePropertyFilter;
    protected IUriBuilder uriBuilder;
    protected final Uri contentUri;
    protected final String idPropertyName;

    public ContentRestoreProviderBase(Category category, EntryType entryType,
            IContentResolver contentResolver, IContentUriMap uriMap,
            IPropertyFilter restorePropertyFilter,
            IUriBuilder uriBuilder, Uri contentUri, String idPropertyName) {
        super(category, entryType);
        this.contentResolver = contentResolver;
        this.uriMap = uriMap;
        this.restorePropertyFilter = restorePropertyFilter;
        this.uriBuilder = uriBuilder;
        this.contentUri = contentUri;
        this.idPropertyName = idPropertyName;
    }

    @Override
    public void preRestore(ProviderContext providerContext) {
        try {
            logger.finest("Remove all entries from " + contentUri
                    + " for restore");
            this.contentResolver.delete(contentUri);
        } catch (java.lang.IllegalArgumentException e) {
            // An IllegalArgumentException whose message starts with one of these prefixes is
            // ignored. Any other message is rethrown, and other exception types are only logged.
            if ((e.getMessage().startsWith("Unknown URL"))
                    || (e.getMessage().startsWith("URI"))
                    || (e.getMessage().startsWith("Unknown URI"))) {
                // Do nothing;
            } else
                throw e;
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Failed during preRestore of ("
                    + contentUri.toString() + ")", ex);
        }
    }

    @Override
    public void restoreItem(EntryHeader header, IImageReader imageReader)
            throws Exception {
        // This check sits outside the try, so a mismatch reaches the caller as
        // ImageFileFormatException instead of being wrapped.
        if (header.getEntryType() != getEntryType().getValue()) {
            logger.finest("header.getEntryType: " + header.getEntryType() +
                    " getEntryType().getValue: " + getEntryType().getValue());
            throw new ImageFileFormatException("EntryType does not match");
        }

        try {
            ContentProviderRestore providerRestore = new ContentProviderRestore(
                    imageReader, this.restorePropertyFilter, this);

            Uri newUri = providerRestore.restoreUri(this.uriBuilder,
                    this.contentResolver, header);

            // The result is compared by reference with the sentinel, so only that exact object
            // counts as skipped. A null result still reaches itemRestored, which ignores it.
            if (newUri != ContentProviderRestore.SKIPPED_RESTORE_URI) {
                itemRestored(newUri);
            }
        } catch (Exception e) {
            // Every other failure is wrapped, with the entry type added for context.
            throw new RestoreProviderException("Processing entryType "
                    + this.getEntryType(), e);
        }
    }

    protected void itemRestored(Uri newUri) {
        // Nothing is recorded unless all four values are present. For example, with an old _ID of
        // "42" the map gets contentUri, "42" and the new URI, and then observers of the builder's
        // URI are notified.
        if (uriMap != null && newUri != null && idPropertyName != null
                && oldId != null) {
            logger.finest("Adding " + contentUri + ":" + oldId + " --> "
                    + newUri + " to Uri Map");
            uriMap.addUri(contentUri, oldId, newUri);

            contentResolver.notifyChange(uriBuilder.getUri());
        }
    }

    @Override
    public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
        // A missing content URI is reported as an error instead of as unsupported.
        if (contentUri == null) {
            throw new IllegalStateException("contentUri cannot be null");
        }

        return contentResolver.uriExists(contentUri);
    }

    @Override
    public ContentValuesResult onContentValues(ContentValues contentValues) {
        if (this.idPropertyName != null) {
            // The old id is kept only in oldId, so it is not written with the restored row. When
            // idPropertyName is null, oldId keeps its previous value.
            oldId = contentValues.getAsString(idPropertyName);
            contentValues.remove(idPropertyName);
        }

        return ContentValuesResult.Process;
    }

    protected IContentUriMap getUriMap() {
        return uriMap;
    }

    protected IContentResolver getContentResolver() {
        return contentResolver;
    }

    /**
     * Replaces the builder that restoreItem passes to ContentProviderRestore and whose URI
     * itemRestored notifies.
     */
    public void setUriBuilder(IUriBuilder uriBuilder) {
        this.uriBuilder = uriBuilder;
    }

    protected Uri getContentUri() {
        return contentUri;
    }
}
