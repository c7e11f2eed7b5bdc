package com.belvirix.categories;

import com.belvirix.backup.index.Category;

/**
 * One row of the data selection list: a category with its title, subtitle and state. A disabled
 * category can be supported but has no data, so it cannot be selected.
 */
public class DataCategory {
	private Category category;
	private String title;
	private String subtitle;
	private boolean selected;
	private boolean supported;
	private boolean disabled;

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

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSupported() {
		return supported;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
