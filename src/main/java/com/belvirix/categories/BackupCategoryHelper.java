/*
 * Turns a backup Index into the category list a screen can show. getAvailableCategories keeps the
 * supported items, orders them with CategoryNameCompare and returns them as an array.
 * getCategoryNameList maps that array to localized titles in the same order. Each title or
 * subtitle lookup builds a fresh CategoryStringFactory from the stored Context, and
 * anyCategorySelected scans the index for a selected item.
 */
package com.belvirix.categories;

import android.content.Context;

import com.belvirix.backup.categories.CategoryStringFactory;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

public class BackupCategoryHelper {
	Context context;
	private static Logger logger = Logger.getLogger(BackupCategoryHelper.class.getName());
	
	public BackupCategoryHelper(Context context){
		this.context = context;
	}
	
	/**
	 * Unsupported items are dropped and only logged at FINEST level. An index with nothing
	 * supported gives an empty array, not null.
	 */
	public Category[] getAvailableCategories(Index index){
		ArrayList<Category> availableIndexes = new ArrayList<Category>();
		
		for(CategoryIndexItem categoryIndexItem: index){
			if(categoryIndexItem.isSupported()){
				availableIndexes.add(categoryIndexItem.getCategory());
			}else{
				logger.finest(categoryIndexItem.getCategory().name() + " is not supported on this phone");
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
	 * The names stay index-aligned with the input, so categoryNames[i] is the title of
	 * categories[i]. An empty input array gives an empty result.
	 */
	public String[] getCategoryNameList(Category[] categories) throws NullPointerException {
		String[] categoryNames = new String[categories.length];
    	CategoryStringFactory stringFactory = new CategoryStringFactory(context);
    	String localName;
		for(int i=0; i < categories.length; i++) {
			localName = stringFactory.getLocalCategoryTitleString(categories[i]);
    		categoryNames[i] = localName;
    	}    	
		return categoryNames;
	}
	
	public String getLocalCategoryTitle(Category category){
		CategoryStringFactory stringFactory = new CategoryStringFactory(context);
		return stringFactory.getLocalCategoryTitleString(category);
	}
	
	public String getLocalCategorySubtitle(Category category){
		CategoryStringFactory stringFactory = new CategoryStringFactory(context);
		return stringFactory.getLocalCategorySubtitleString(category);
	}
	
	/**
	 * Stops at the first selected item, and returns false for an index with no items.
	 */
	public boolean anyCategorySelected(Index index){
		for(CategoryIndexItem categoryIndex: index){
			if(categoryIndex.isSelected()){
				return true;
			}
		}
		return false;
	}
}
