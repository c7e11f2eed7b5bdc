/*
 * Creates EntryHeader objects from nothing, from an EntryType, or from a Category and EntryType,
 * each form optionally also taking a short version.
 */
package com.belvirix.imagefile;

import com.belvirix.backup.index.Category;

public interface IEntryHeaderFactory {
	EntryHeader CreateHeader();
	
	EntryHeader CreateHeaderInternalWithType(EntryType currentType);
	EntryHeader CreateHeaderInternalWithTypeAndVersion(
			EntryType entryType, short entryVersion);
	EntryHeader CreateHeaderWithType(Category currentType, EntryType entryType);
	EntryHeader CreateHeaderWithTypeAndVersion(Category category,
			EntryType entryType, short entryVersion);	
}
