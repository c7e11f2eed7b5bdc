/*
 * Visits each category item of an index in the index's own iteration order, optionally running an
 * action on its entry items.
 */
package com.belvirix.backup.index;

import com.belvirix.util.ActionUnary;
import com.belvirix.util.Function;

public class IndexWalker {
	
	public static void walk(Index index, Function<CategoryIndexItem, Boolean> categoryIndexFunc, ActionUnary<EntryIndexItem> entryIndexAction) {
		for (CategoryIndexItem categoryIndexItem : index) {
			// Entries are visited only when the function returns false for the category; a null
			// action skips entries altogether.
			if (!categoryIndexFunc.apply(categoryIndexItem)) {
				if (entryIndexAction != null) {
					for (EntryIndexItem entryIndexItem : categoryIndexItem) {
						entryIndexAction.execute(entryIndexItem);
					}
				}
			}
		}
	}
}
