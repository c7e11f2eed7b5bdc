/*
 * An index operation that is given an image writer builder and the Index to save before it runs.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.index.Index;

public interface IIndexSaveOperation extends IIndexOperation  {
    void setImageWriterBuilder(IImageWriterBuilder builder);
    void setIndex(Index index);
}
