/*
 * Abstract base that restores file entries from a backup image into an injected destination.
 * Subclasses fix the category and entry type and choose the destination. restoreItem first checks
 * that the header's entry type matches this provider's type, then builds a FileContainerRestore
 * through an overridable factory and lets it read the entry from the image reader. A
 * ReadOnlyException is only logged, so one read-only file does not abort the restore.
 */
package com.belvirix.backup.provider.restore.file;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerRestore;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.RestoreProviderBase;
import com.belvirix.diagnostic.ReadOnlyException;

import java.util.logging.Logger;

public abstract class FileRestoreProvider extends RestoreProviderBase {
	private static Logger logger = Logger.getLogger(FileRestoreProvider.class.getName());
	
	private final IFileContainerDestination destination;
	
	@Inject
	public FileRestoreProvider(IFileContainerDestination destination, Category category, EntryType entryType) {
		super(category, entryType);
		this.destination = destination;
	}

	@Override
	public void preRestore(ProviderContext provider) {
	}

	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception {
		// Compares the header's raw type code with the numeric value of this provider's EntryType;
		// a mismatch throws before any entry data is read.
		if (entryHeader.getEntryType() != this.getEntryType().getValue()) {
			logger.severe("EntryType " + entryHeader.getEntryType() + " is not File");
			throw new ImageFileFormatException("EntryType does not match");
		}
		
		FileContainerRestore containerRestore = this.makeFileContainerRestore(destination);
		
		try {
			// Any exception other than ReadOnlyException propagates to the caller of restoreItem.
			containerRestore.restore(imageReader);
		}
		catch (ReadOnlyException ex) {
			logger.warning("Unable to restore readonly file: " + ex.getMessage());
		}
	}
	
	/**
	 * Factory hook; settings subclasses override it to return FileContainerRestoreAppSettings,
	 * while the default wraps the destination given to the constructor.
	 */
	protected FileContainerRestore makeFileContainerRestore(IFileContainerDestination destination) {
		return new FileContainerRestore(destination);
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return true;
	}

	public IFileContainerDestination getDestination() {
		return this.destination;
	}
}
