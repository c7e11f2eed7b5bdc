/*
 * Shared base for media providers that back up MediaStore tables and then the files those rows
 * point to. preBackup must run before backup, because it creates the file list and fetches the
 * optional ID filter from the provider context. During the table backup, onContainer drops rows
 * whose _ID is in the filter and onProperty queues each DATA path; after super.backup returns,
 * backup writes every queued path that exists as a container of fileEntryType. buildIndex doubles
 * the counts of file-producing entries to cover those files.
 */
package com.belvirix.backup.provider.backup;

import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContainerInspector;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceFile;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.EntryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.events.EventAggregator;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class MediaBackupProviderBase extends ContentBackupProviderBase implements BackupPropertyInspector, IContainerInspector {
	private static Logger logger = Logger.getLogger(MediaBackupProviderBase.class.getName());
	
	/**
	 * Entry type used for the extracted file containers, such as FileAudio.
	 */
	private final EntryType fileEntryType;
	/**
	 * Entry types whose DATA column is not extracted and whose counts are not doubled; null means
	 * none.
	 */
	private final Set<EntryType> excludedFileEntryTypes;
	/**
	 * Context list name of IDs to skip; null or empty turns filtering off.
	 */
	private final String filterListName;
	
	private LinkedList<String> fileList;
	/**
	 * Stays null when no filter name is set, and then onContainer keeps every row.
	 */
	private List<Long> filterList;
	
	public MediaBackupProviderBase(Category category,
			EntryType entryType,
			EntryType fileEntryType,
			IContentResolver contentResolver,
			ContentUriBackupDefinition[] contentUriEntryTypeMapEntries,
			Set<EntryType> excludedFileEntryTypes,
			String filterListName) {
		super(category, entryType, false, contentResolver, contentUriEntryTypeMapEntries);
		this.fileEntryType = fileEntryType;
		this.excludedFileEntryTypes = excludedFileEntryTypes;
		this.filterListName = filterListName;
	}

	public MediaBackupProviderBase(Category category,
			EntryType entryType,
			EntryType fileEntryType,
			IContentResolver contentResolver,
			ContentUriBackupDefinition[] contentUriEntryTypeMapEntries,
			Set<EntryType> excludedFileEntryTypes) {
		this(category, entryType, fileEntryType, contentResolver, contentUriEntryTypeMapEntries, excludedFileEntryTypes, null);
	}

	public MediaBackupProviderBase(Category category,
			EntryType entryType,
			EntryType fileEntryType,
			IContentResolver contentResolver,
			ContentUriBackupDefinition[] contentUriEntryTypeMapEntries) {
		this(category, entryType, fileEntryType, contentResolver, contentUriEntryTypeMapEntries, null, null);
	}
	
	@Override
	public void preBackup(ProviderContext providerContext) {
		super.preBackup(providerContext);
		fileList = new LinkedList<String>();
		
		if (!TextUtils.isEmpty(filterListName)) {
			filterList = providerContext.getList(filterListName);
		}
	}
	
	@Override
	public void buildIndex(Index index) throws Exception {
		super.buildIndex(index);
		
		// if we excluded entries from the tablebased backup then bump up the count to include the file counts that we will extract
		for (EntryIndexItem indexItem : index.getIndexItem(getCategory()).getEntryIndexItems())
		{
			// The master entry and excluded types keep their counts; every other entry grows by
			// its own count, so a table of 5 rows is reported as 10, one extra item per extracted
			// file.
			if (indexItem.getEntryType() == getEntryType()
					|| (excludedFileEntryTypes != null && excludedFileEntryTypes.contains(indexItem.getEntryType())))
			{
				// don't change the master entry count
			}
			else
			{
				int currentCount = indexItem.getItemCount();
				indexItem.increaseItemCount(currentCount);
			}
		}
	}
	
	@Override
	public void backup(IImageWriter imageWriter, Index index) throws Exception {
		super.backup(imageWriter, index);
	
        // backup the "file" version of the item (ex: .png, .mp3, etc.)
		for (String fileName : fileList) {
			logger.fine("Backup media file [" + fileName + "] as " + fileEntryType);
			
        	File file = new File(fileName);
        	// Missing files are logged and skipped; each stored file publishes one completion
        	// event.
        	if (file.exists()) {
        		FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceFile(fileName), getCategory(), fileEntryType);
        		fileContainer.backup(imageWriter);
        		
        		EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
        	}
        	else {
        		logger.warning("File " + fileName + " could not be found.");
        	}
        }
	}
	
	@Override
	protected void onBeginContentBackup(ContentProviderBackup writer) {
		// This object inspects both properties and containers, which is how file paths are
		// collected and filtered rows dropped.
		writer.setPropertyInspector(this);
		writer.setContainerInspector(this);
	}
	
	@Override
	public void onProperty(String propName, PropertyValue propValue, EntryType type) throws Exception {
		// Excluded types return before the DATA check, so none of their paths are queued.
		if (excludedFileEntryTypes != null && excludedFileEntryTypes.contains(type)) {
			return;
		}
		
		if (propName.equals(MediaColumns.DATA)) {
			String fileName = propValue.getStringValue();
			if (fileName != null) {
				// Paths are queued in row order and written after the table backup; a null DATA
				// value is logged and skipped.
				fileList.add(fileName);
			}
			else {
				logger.severe("DATA is null");
			}
		}
	}
	
	@Override
	public boolean onContainer(BufferedContainer container, EntryType entryType) throws IOException, ImageFileFormatException {
		boolean backup = true;
		
		if (filterList != null) {
			// The _ID property is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException; an ID found in the filter returns false, and the row is not
			// backed up.
			long id = Long.valueOf(container.getProperty(android.provider.BaseColumns._ID).getStringValue());
			backup = !filterList.contains(id);			
		}
		
		return backup;
	}
}
