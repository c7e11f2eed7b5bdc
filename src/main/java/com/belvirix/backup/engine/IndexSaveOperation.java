/*
 * An operation that writes an Index through a writer from the configured IImageWriterBuilder. Both
 * setters must be called before the operation runs, or doOperation throws IllegalStateException.
 */
package com.belvirix.backup.engine;

import com.google.inject.Inject;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.imagefile.storage.IImageWriter;

public class IndexSaveOperation extends OperationBase implements IIndexSaveOperation {
    IImageWriterBuilder builder;
    Index index;

    @Inject
    public IndexSaveOperation(IOperationActions operationActions) {
        super(operationActions, null, false);
    }

    @Override
    protected void doOperation() throws Exception {
        if (index == null)
            throw new IllegalStateException("Index has not been set");

        if (builder == null)
            throw new IllegalStateException("ImageWriterBuilder has not been set");

        // The builder makes the index writer from imageFileInfo, which is inherited from
        // OperationBase. The index then writes itself through it.
        IImageWriter writer = builder.buildForIndex(imageFileInfo);
        index.write(writer);
    }

    @Override
    public void setIndex(Index index) {
        this.index = index;
    }

    @Override
    public void setImageWriterBuilder(IImageWriterBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Index getIndex() {
        return index;
    }
}
