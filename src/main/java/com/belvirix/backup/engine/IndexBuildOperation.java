/*
 * Builds an index by letting every provider in the injected backup container add its entries to a
 * new Index, then logs each entry's supported and removed state. getIndex returns null until
 * doOperation has run.
 */
package com.belvirix.backup.engine;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.EntryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.backup.provider.backup.IBackupProviderContainer;

import java.util.logging.Logger;

public class IndexBuildOperation extends OperationBase implements IIndexBuildOperation {

    private final IBackupProviderContainer container;
    Index index;
    protected final Logger logger;

    @Inject
    public IndexBuildOperation(
            Context context,
            IOperationActions operationActions,
            IBackupProviderContainer container,
            Logger logger) {

        // Notifications are off, so OperationRunner sends no begin or completion broadcasts for
        // this operation.
        super(operationActions, context, false);
        this.container = container;
        this.logger = logger;
    }

    @Override
    protected void doOperation() throws Exception {
        // A new Index on each run, so a rerun never mixes in entries from an earlier build.
        index = new Index();

        for (IBackupProvider provider : this.container) {
            logger.fine("Building index for " + provider.getCategory() + "," + provider.getEntryType());
            provider.buildIndex(index);
        }

        for(CategoryIndexItem cat : index) {
            for(EntryIndexItem ent : cat) {
                logger.finest(cat.getCategory() + "/" + ent.getEntryType() + ": isSupported=" + ent.isSupported() + " isRemoved: " + ent.isRemoved());
            }
        }

    }

    @Override
    public Index getIndex() {
        return index;
    }
}
