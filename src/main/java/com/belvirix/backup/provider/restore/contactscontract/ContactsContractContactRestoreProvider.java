/*
 * Handles contact entries by consuming them without writing anything. The image reader still moves
 * past each entry, so the stream stays aligned for whatever entry follows. preRestore does
 * nothing, and isSupported always returns true.
 */
package com.belvirix.backup.provider.restore.contactscontract;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;

public class ContactsContractContactRestoreProvider extends RestoreProviderBase {

    public static final EntryType ENTRY_ID = EntryType.ContactsContractContact;
    
	@Inject
	public ContactsContractContactRestoreProvider() {
		super(Category.Contacts, ENTRY_ID);
	}

	@Override
	public void preRestore(ProviderContext provider) {
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader)
	{
		return true;
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception {
		// Contact entries are not restored here; their data is skipped.
		imageReader.skip(entryHeader.getEntrySize());
	}
}
