/*
 * Reads the index stored in an image file and marks which entries can be restored. The static
 * loadIndex does the work and is shared with the build-and-load operation, which passes isRestore
 * false. This operation's own run passes true, which adds three steps: reading the image header,
 * asking restore providers about support, and disabling system settings when the image's device
 * model differs from this one.
 */
package com.belvirix.backup.engine;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.EntryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.provider.restore.IRestoreProvider;
import com.belvirix.backup.provider.restore.IRestoreProviderContainer;

import java.io.IOException;
import java.util.logging.Logger;

public class IndexLoadOperation extends OperationBase implements IIndexLoadOperation {

    private Index index;
    private IImageReaderBuilder builder;
    private final IRestoreProviderContainer restoreProviderContainer;
    private final Logger logger;

    @Inject
    public IndexLoadOperation(
            Context context,
            IOperationActions operationActions,
            IRestoreProviderContainer restoreProviderContainer,
            Logger logger) {

        super(operationActions, context, false);
        this.restoreProviderContainer = restoreProviderContainer;
        this.logger = logger;
    }

    @Override
    protected void doOperation() throws Exception {
        // builder and imageFileInfo must be set first; each run replaces any previously loaded
        // index.
        index = IndexLoadOperation.loadIndex(builder, imageFileInfo, true, restoreProviderContainer, logger);
    }

    public static Index loadIndex(IImageReaderBuilder builder, ImageFileInfo imageFileInfo, boolean isRestore, IRestoreProviderContainer restoreProviderContainer, Logger logger) throws IOException, ImageFileFormatException {
        // The index reader is closed in the finally even when reading fails, and the exception
        // still propagates.
        IImageReader imageReader = builder.buildForIndex(imageFileInfo);

        Index tempIndex = new Index();
        try {
            tempIndex.read(imageReader);
        } finally {
            imageReader.close();
        }

        ImageEntryHeader imageHeader = null;

        if (isRestore) {
            // The header reader is built with the freshly read index attached. The outer finally
            // detaches it again, even if reading the header fails, so the builder does not carry
            // this index into later builds.
            builder.withIndex(tempIndex);
            try {
                imageReader = builder.buildForImageHeader(imageFileInfo);
                try {
                    imageHeader = new ImageEntryHeader();
                    imageHeader.read(imageReader);
                } finally {
                    imageReader.close();
                }
            } finally {
                builder.withIndex(null);
            }
        }

        // Check to see if entries support restore
        if (tempIndex.supportsEntryIndexItems()) {

            // For each entry item check if it supported by the provider.
            for(CategoryIndexItem category : tempIndex) {

                for(EntryIndexItem entryItem : category) {
                    IRestoreProvider restoreProvider = restoreProviderContainer.getProvider(entryItem.getEntryType());

                    // An entry with no restore provider is always unsupported. With a provider,
                    // only a non-removed entry during a restore is rechecked against the index and
                    // header; otherwise the supported flag stays as read from the image.
                    if (restoreProvider == null) {
                        entryItem.setSupported(false);
                    }
                    else if (!entryItem.isRemoved() && isRestore) {
                        entryItem.setSupported(restoreProvider.isSupported(tempIndex, imageHeader));
                    }

                    logger.finest("Set entry " + category.getCategory() + "/" + entryItem.getEntryType() + " supported: " + entryItem.isSupported());
                }
            }
        }

        // Check for a cross restore
        if (isRestore && !imageHeader.getImageMetaData().getModel().equalsIgnoreCase(Build.MODEL.trim())) {
            // Only Build.MODEL is trimmed before the case-insensitive compare, so a stored "ABC-1"
            // and a device "abc-1 " match and this is not a cross restore. On a mismatch,
            // SystemSettings is both deselected and marked unsupported.
            logger.finest("Cross Restore. Remove SystemSettings");
            tempIndex.setCategorySelected(Category.SystemSettings, false);
            tempIndex.setCategoryUnsupported(Category.SystemSettings);
        }

        return tempIndex;
    }

    @Override
    public Index getIndex() {
        return index;
    }

    @Override
    public void setImageReaderBuilder(IImageReaderBuilder builder) {
        this.builder = builder;
    }
}
