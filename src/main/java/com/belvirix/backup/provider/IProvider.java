package com.belvirix.backup.provider;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

/**
 * A backup or restore provider: it handles one entry type of one category.
 */
public interface IProvider {
	Category getCategory();

	EntryType getEntryType();
}
