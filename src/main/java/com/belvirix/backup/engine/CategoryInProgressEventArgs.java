package com.belvirix.backup.engine;

import com.belvirix.backup.index.Category;

/**
 * The category a provider is working on.
 */
public class CategoryInProgressEventArgs {
	private final Category category;

	public CategoryInProgressEventArgs(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}
}
