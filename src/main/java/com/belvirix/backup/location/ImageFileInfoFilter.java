package com.belvirix.backup.location;

import com.belvirix.util.Predicate;

/**
 * Filters for IOperationLocation.getEntries.
 */
public class ImageFileInfoFilter {

	/**
	 * Only the image files written by a scheduled backup.
	 */
	public static final Predicate<ImageFileInfo> Scheduled = new Predicate<ImageFileInfo>() {
		public boolean apply(ImageFileInfo entry) {
			return entry.isScheduled();
		}
	};

	/**
	 * Every image file.
	 */
	public static final Predicate<ImageFileInfo> All = new Predicate<ImageFileInfo>() {
		public boolean apply(ImageFileInfo entry) {
			return true;
		}
	};
}
