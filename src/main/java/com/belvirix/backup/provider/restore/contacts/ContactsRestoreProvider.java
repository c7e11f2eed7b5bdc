/*
 * Handles the top-level contacts entry of a backup image. It accepts every index entry and needs
 * no preparation. On restore it only checks that the entry's type matches the Contacts type, and
 * throws ImageFileFormatException otherwise.
 */
package com.belvirix.backup.provider.restore.contacts;

import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.RestoreProviderBase;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.imagefile.ImageEntryHeader;

public class ContactsRestoreProvider extends RestoreProviderBase {
	public static final EntryType ENTRY_ID = EntryType.Contacts;

	public ContactsRestoreProvider() {
		super(Category.Contacts, ENTRY_ID);
	}

	@Override
	public void preRestore(ProviderContext providerContext) {}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return true;
	}

	@Override
	public void restoreItem(EntryHeader header, IImageReader reader)
			throws Exception {
		// A matching entry is accepted with nothing read from the reader and nothing written.
		if (header.getEntryType() != getEntryType().getValue()) throw new ImageFileFormatException("EntryType does not match");
	}
}
