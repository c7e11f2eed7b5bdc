/*
 * Orders categories alphabetically by the localized title that CategoryStringFactory gives each
 * one.
 */
package com.belvirix.categories;

import android.content.Context;

import com.belvirix.backup.categories.CategoryStringFactory;
import com.belvirix.backup.index.Category;

import java.util.Comparator;

/**
 * Orders categories by their localized titles.
 */
public class CategoryNameCompare implements Comparator<Category> {
	private final CategoryStringFactory stringFactory;

	public CategoryNameCompare(Context context) {
		this.stringFactory = new CategoryStringFactory(context);
	}

	@Override
	public int compare(Category lhs, Category rhs) {
		// String.compareTo compares character codes, not locale rules, so the order is
		// case-sensitive: "Zebra" sorts before "apps".
		return stringFactory.getLocalCategoryTitleString(lhs).compareTo(stringFactory.getLocalCategoryTitleString(rhs));
	}
}
