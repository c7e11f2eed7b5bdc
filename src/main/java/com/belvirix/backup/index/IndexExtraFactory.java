/*
 * Gives Index.readExtras() an empty IndexExtra to fill for a category; only the three application
 * categories have one, and any other throws ImageFileFormatException.
 */
package com.belvirix.backup.index;

import com.belvirix.backup.imagefile.ImageFileFormatException;

public class IndexExtraFactory {

	public static IndexExtra createFromCategory(Category category) throws ImageFileFormatException {
		switch (category) {
			case Applications:
			case ApplicationsDownloaded:
			case ApplicationsPreInstalled:
				return new ApplicationsIndexExtra();
		
			default:
				throw new ImageFileFormatException("IndexExtra defined for unknown category " + category);
		}
	}
}
