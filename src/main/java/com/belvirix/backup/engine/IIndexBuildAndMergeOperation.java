package com.belvirix.backup.engine;

import com.belvirix.backup.index.Index;

/**
 * Builds a new index and takes the category selection from the index to merge, when one is given.
 */
public interface IIndexBuildAndMergeOperation extends IIndexOperation {
	void setIndexToMerge(Index indexToMerge);
}
