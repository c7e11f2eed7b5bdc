package com.belvirix.backup.engine;

import com.belvirix.backup.index.Category;

/**
 * A progress update of a running operation: either a change to another category (CategoryChange)
 * or one more item done (Progress). Created by OperationProgressEventArgsFactory.
 */
public class OperationProgressEventArgs {

	public enum EventType {
		CategoryChange,
		Progress
	}

	private final EventType type;
	private final Category category;
	private final long currentItem;
	private final long totalItems;
	private final int currentCategoryCount;
	private final int totalCategoryCount;

	public OperationProgressEventArgs(EventType type, Category category, long currentItem, long totalItems,
			int currentCategoryCount, int totalCategoryCount) {
		this.type = type;
		this.category = category;
		this.currentItem = currentItem;
		this.totalItems = totalItems;
		this.currentCategoryCount = currentCategoryCount;
		this.totalCategoryCount = totalCategoryCount;
	}

	public EventType getType() {
		return type;
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * Items done so far over all categories; 0 for a CategoryChange.
	 */
	public long getCurrentItem() {
		return currentItem;
	}

	/**
	 * Items of the whole operation; 0 for a CategoryChange.
	 */
	public long getTotalItems() {
		return totalItems;
	}

	public int getCurrentCategoryCount() {
		return currentCategoryCount;
	}

	public int getTotalCategoryCount() {
		return totalCategoryCount;
	}
}
