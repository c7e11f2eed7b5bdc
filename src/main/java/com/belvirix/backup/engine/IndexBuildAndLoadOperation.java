/*
 * Builds a fresh index from the backup providers, then reads the index stored in the image. It
 * copies each category's selected flag onto the fresh index and deselects categories the stored
 * index lacks. The reader builder must be set before running, since the load step opens the image
 * through it.
 */
package com.belvirix.backup.engine;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.backup.IBackupProviderContainer;
import com.belvirix.backup.provider.restore.IRestoreProviderContainer;

import java.util.logging.Logger;

public class IndexBuildAndLoadOperation extends IndexBuildOperation implements IIndexBuildAndLoadOperation {
    private final IRestoreProviderContainer restoreContainer;
    private IImageReaderBuilder builder;

    @Inject
    public IndexBuildAndLoadOperation(
            Context context,
            IOperationActions operationActions,
            IBackupProviderContainer backupProviderContainer,
            IRestoreProviderContainer restoreProviderContainer,
            Logger logger) {

        super(context, operationActions, backupProviderContainer, logger);
        this.restoreContainer = restoreProviderContainer;
    }

    @Override
    protected void doOperation() throws Exception {
        super.doOperation();

        // Loading with isRestore false reads no image header and runs no cross-restore check.
        // Entries with no restore provider are still marked unsupported.
        Index loadIndex = IndexLoadOperation.loadIndex(builder, imageFileInfo, false, restoreContainer, logger);
        IndexBuildAndMergeOperation.mergeIndex(loadIndex, getIndex());
    }

    @Override
    public void setImageReaderBuilder(IImageReaderBuilder builder) {
        this.builder = builder;
    }
}
