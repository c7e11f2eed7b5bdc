/*
 * Stands in for an entry type that no longer restores anything: isSupported always answers false,
 * and preRestore and restoreItem do nothing. When built with unSelectCategory true, each
 * isSupported call also clears the category's selection in the index.
 */
package com.belvirix.backup.provider.restore;

import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;

public class ObsoleteRestoreProvider extends RestoreProviderBase{

	private Boolean unSelectCategory = false;
	private Category category;
	
	public ObsoleteRestoreProvider(Category category, EntryType entryType, Boolean unSelectCategory) {
		super(category, entryType);
		
		this.category = category;
		this.unSelectCategory = unSelectCategory;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
				
	}
	@Override
	public boolean isSupported(Index index,ImageEntryHeader imageEntryHeader) {
		// This side effect runs on every call, before false is returned.
		if(this.unSelectCategory){
			index.setCategorySelected(category, false);
		}
		return false;
	}
	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader entryReader) throws Exception {
	
	}
}
