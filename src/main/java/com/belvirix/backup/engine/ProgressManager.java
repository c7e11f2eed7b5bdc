/*
 * Counts completed items overall and per category, turning item-complete and category-in-progress
 * events from the event aggregator into progress updates passed to the runner. initialise must run
 * with the index before any event arrives, because both handlers read per-category totals and
 * counts from the maps it fills. Both handlers and the completion helper share the same counters
 * and maps.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.events.EventAggregator;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ProgressManager {
	
	Logger logger = Logger.getLogger(ProgressManager.class.getName());
	
	/**
	 * Overall item count from the index, used as the denominator for overall progress; it is not
	 * the sum of the selected category totals.
	 */
	long totalItems;
	/**
	 * Holds entries only for categories selected in the index; the matching count map starts each
	 * of them at zero.
	 */
	Map<Category, Integer> categoryTotals = new HashMap<Category, Integer>();
	Map<Category, Integer> categoryCurrentCount = new HashMap<Category, Integer>();
	
	long currentItem;
	/**
	 * Last category reported, used to suppress repeated category updates.
	 */
	Category currentCategory;
		
	public ProgressManager(final OperationRunner runner) {
		
		EventAggregator.getInstance().registerObservable(ItemCompleteEvent.class);
		EventAggregator.getInstance().registerObservable(CategoryInProgressEvent.class);
		
		EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).subscribe(new ItemCompleteEvent()
		{
			@Override
			public void handle(ItemCompleteEventArgs args) {		
				currentItem++;
				
				// Unboxing the stored count requires the category to have been put by initialise;
				// an unselected category has no entry here.
				int currentCategoryCount = categoryCurrentCount.get(args.getCategory());
				currentCategoryCount++;
				
				//update the count of items completed in this category
				categoryCurrentCount.put(args.getCategory(), currentCategoryCount);
							
				int categoryTotal = categoryTotals.get(args.getCategory());
				
				// Example: with 10 items overall and 3 already done, and a category of 4 items
				// with 1 done, this event reports 4 of 10 overall and 2 of 4 in the category.
				OperationProgressEventArgs eventArgs = 
					OperationProgressEventArgsFactory.createArgsForProgress(currentItem, totalItems, currentCategoryCount, categoryTotal, args.getCategory());
				runner.onProgressUpdate(eventArgs);
			}	
		});
		
		EventAggregator.getInstance().getObservers(CategoryInProgressEvent.class).subscribe(new CategoryInProgressEvent()
		{
			@Override
			public void handle(CategoryInProgressEventArgs args) {
				//already on this category so return
				if (args.getCategory() == currentCategory)
					return;
			
				// Reports the category's position without changing any count; currentCategory is
				// updated only after the update has been sent.
				int currentCategoryCount = categoryCurrentCount.get(args.getCategory());
				int categoryTotal = categoryTotals.get(args.getCategory());
				
				OperationProgressEventArgs eventArgs = 
					OperationProgressEventArgsFactory.createArgsForCategory(currentCategoryCount, categoryTotal, args.getCategory());
				runner.onProgressUpdate(eventArgs);
				
				currentCategory = args.getCategory();
			}	
		});
	}
	
	private void checkAndCompleteCategoryProgress(Category category, OperationRunner runner)	{
		int categoryTotal = categoryTotals.get(category);
		// Items left is the category total minus the count stored for currentCategory; with a
		// total of 5 and 3 counted, 2 remain, so the count is forced to 5 and currentItem rises by
		// 2 before a full-category update is sent.
		int currentCategoryItemsLeft = categoryTotal - categoryCurrentCount.get(currentCategory);
		if (currentCategoryItemsLeft > 0)	{
			logger.warning("Still " + currentCategoryItemsLeft + " items left on category " + currentCategory);
			
			categoryCurrentCount.put(currentCategory, categoryTotal);
			currentItem += currentCategoryItemsLeft;
		}
		
		OperationProgressEventArgs eventArgs = 
			OperationProgressEventArgsFactory.createArgsForCategory(categoryTotal, categoryTotal, currentCategory);
		runner.onProgressUpdate(eventArgs);
	}
	
	public void initialise(Index index) {
		this.totalItems = index.getTotalItems();
		
		for (CategoryIndexItem item : index) {
			//count the items in the selected categories
			if (item.isSelected())	{
				categoryTotals.put(item.getCategory(), new Integer(item.getItemCount()));
				categoryCurrentCount.put(item.getCategory(), new Integer(0));
			}
		}	
	}
}
