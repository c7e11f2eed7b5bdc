/*
 * Builds the index from the backup providers and, when an index to merge was supplied, copies that
 * index's category selections onto it. The static mergeIndex helper is also used by the
 * build-and-load operation.
 */
package com.belvirix.backup.engine;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.backup.IBackupProviderContainer;

import java.util.logging.Logger;

public class IndexBuildAndMergeOperation extends IndexBuildOperation implements IIndexBuildAndMergeOperation {

    /**
     * Static so the static merge helper can log; the same logger is passed to the superclass
     * constructor.
     */
    private static Logger logger = Logger.getLogger(IndexBuildAndMergeOperation.class.getName());
    private Index mergeIndex;

    @Inject
    public IndexBuildAndMergeOperation(
            Context context,
            IOperationActions operationActions,
            IBackupProviderContainer backupProviderContainer) {

        super(context, operationActions, backupProviderContainer, logger);
    }

    @Override
    protected void doOperation() throws Exception {
        super.doOperation();
        // With no index to merge, the built index keeps the selections the providers gave it.
        if (mergeIndex != null) {
            mergeIndex(mergeIndex, getIndex());
        }

    }

    /**
     * Only destIndex categories are visited, so categories found only in mergeIndex are dropped.
     * Example: dest has A and B, and mergeIndex has A deselected plus C. A ends up deselected, B
     * is deselected as missing, and C is ignored.
     */
    public static void mergeIndex(Index mergeIndex, Index destIndex) {
        for(CategoryIndexItem category : destIndex) {
            if (mergeIndex.containsCategory(category.getCategory()))  {
                logger.finest("Setting category " + category.getCategory() + " selected to: " + mergeIndex.isCategorySelected(category.getCategory()));
                destIndex.setCategorySelected(category.getCategory(), mergeIndex.isCategorySelected(category.getCategory()));
            }
            else {
                logger.finest("Category " + category.getCategory() + " does not exist in loaded index, setting selected to false");
                destIndex.setCategorySelected(category.getCategory(), false);
            }
        }
    }

    @Override
    public void setIndexToMerge(Index indexToMerge) {
        this.mergeIndex = indexToMerge;
    }
}
