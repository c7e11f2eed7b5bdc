/*
 * Tests a category against a fixed list given at construction, using List.contains and so equals.
 */
package com.belvirix.backup.index;

import com.belvirix.util.Predicate;

import java.util.Arrays;
import java.util.List;

/**
 * Matches the categories it was created with.
 */
public class CategoryListPredicate implements Predicate<Category> {
	private final List<Category> categories;

	public CategoryListPredicate(Category... categories) {
		// Arrays.asList wraps the varargs array as a fixed-size list; a call with no arguments
		// gives an empty list that matches nothing.
		this.categories = Arrays.asList(categories);
	}

	@Override
	public boolean apply(Category category) {
		return categories.contains(category);
	}
}
