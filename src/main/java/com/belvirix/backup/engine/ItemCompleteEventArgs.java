package com.belvirix.backup.engine;

import com.belvirix.backup.index.Category;

/**
 * The category of the item that has been completed.
 */
public class ItemCompleteEventArgs {
	private final Category category;

	public ItemCompleteEventArgs(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}
}
