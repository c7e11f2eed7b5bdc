/*
 * Restore-side counterpart of the backup category helper. It filters an Index down to its
 * supported categories sorted by CategoryNameCompare, and checks whether any item is selected. It
 * resolves localized titles and subtitles through a CategoryStringFactory built per call from the
 * stored Context.
 */
package com.belvirix.categories;

import android.content.Context;

import com.belvirix.backup.categories.CategoryStringFactory;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;

import java.util.ArrayList;
import java.util.Collections;

public class RestoreCategoryHelper {
	private Context context;

	public RestoreCategoryHelper(Context context) {
		this.context = context;
	}

	/**
	 * Unsupported items are skipped without logging. The sorted list is copied into an array of
	 * exactly its size, which is empty when nothing is supported.
	 */
	public Category[] getAvailableCategories(Index index) {
		ArrayList<Category> availableIndexes = new ArrayList<Category>();

		for (CategoryIndexItem categoryIndexItem : index) {
			if (categoryIndexItem.isSupported()) {
				availableIndexes.add(categoryIndexItem.getCategory());
			}
		}

		Collections.sort(availableIndexes, new CategoryNameCompare(context));

		Category[] categoryList = new Category[availableIndexes.size()];

		for (int i = 0; i < availableIndexes.size(); i++) {
			categoryList[i] = availableIndexes.get(i);
		}

		return categoryList;
	}

	/**
	 * Returns true at the first selected item, and false only after a full scan.
	 */
	public boolean anyCategorySelected(Index index) throws NullPointerException {
		for (CategoryIndexItem categoryIndex : index) {			
			if (categoryIndex.isSelected()) {
				return true;
			} 
		}
		return false;
	}
	
	public String getLocalCategoryTitle(Category category){
		CategoryStringFactory stringFactory = new CategoryStringFactory(context);
		return stringFactory.getLocalCategoryTitleString(category);
	}
	
	public String getLocalCategorySubtitle(Category category){
		CategoryStringFactory stringFactory = new CategoryStringFactory(context);
		return stringFactory.getLocalCategorySubtitleString(category);
	}
}
