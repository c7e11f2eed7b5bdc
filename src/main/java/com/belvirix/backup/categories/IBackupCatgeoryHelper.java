/*
 * Loads backup categories into an operation context with a completion callback, and saves an index
 * selection.
 */
package com.belvirix.backup.categories;

import com.belvirix.backup.index.Index;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

public interface IBackupCatgeoryHelper {
	void getCategories(IOperationContext context, IIndexComplete indexCompleteEvent) throws Exception;
    void saveSelection(Index index);
}
