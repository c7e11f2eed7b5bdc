/*
 * Checks only that each entry's type matches this provider's own entry type, and restores no data.
 * It accepts every index and header, and does nothing before a restore.
 */
package com.belvirix.backup.provider.restore;

import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;

public class ValidatingRestoreProvider extends RestoreProviderBase {

	public ValidatingRestoreProvider(Category category, EntryType entryType) {
		super(category, entryType);
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception {
		// A mismatch throws ImageFileFormatException; a matching entry returns without reading
		// from imageReader.
		if (entryHeader.getEntryType() != getEntryType().getValue())
			throw new ImageFileFormatException("EntryType does not match");
	}

	@Override
	public void preRestore(ProviderContext providerContext) { }

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return true;
	}
}
