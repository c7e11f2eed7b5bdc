package com.belvirix.backup.progress;

import com.belvirix.backup.index.Category;

/**
 * One row of the progress list: a category, its title and how many of its items are done (value)
 * out of max. A value of -1 means the category has not started.
 */
public class ProgressCategoryItem {
	private Category category;
	private String title;
	private long value;
	private long max;

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}
}
