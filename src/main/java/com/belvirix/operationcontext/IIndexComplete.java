/*
 * Callback pair that receives either the finished Index or the cause of failure.
 */
package com.belvirix.operationcontext;

import com.belvirix.backup.index.Index;

public interface IIndexComplete {
	void indexComplete(Index index);
	void indexFailed(Throwable ex);
}
