/*
 * Category predicate limited to the audio, photo and video categories.
 */
package com.belvirix.backup.index;

public class MediaCategoriesPredicate extends CategoryListPredicate {

	public MediaCategoriesPredicate() {
		super(Category.Audio, Category.Photos, Category.Video);
	}
}
