/*
 * Builds the two kinds of progress update with their event type already set, so callers pass only
 * the counts and the category.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.index.Category;

/**
 * Creates the progress updates ProgressManager sends to the runner.
 */
public class OperationProgressEventArgsFactory {

	/**
	 * Item counts are fixed at 0; only the category position, for example 2 of 5, is carried.
	 */
	public static OperationProgressEventArgs createArgsForCategory(int currentCategoryCount, int totalCategoryCount, Category category) {
		return new OperationProgressEventArgs(OperationProgressEventArgs.EventType.CategoryChange, category,
				0, 0, currentCategoryCount, totalCategoryCount);
	}

	public static OperationProgressEventArgs createArgsForProgress(long currentItem, long totalItems,
			int currentCategoryCount, int totalCategoryCount, Category category) {
		return new OperationProgressEventArgs(OperationProgressEventArgs.EventType.Progress, category,
				currentItem, totalItems, currentCategoryCount, totalCategoryCount);
	}
}
