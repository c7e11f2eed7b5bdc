package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceFile;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.SpriteOtherFilesFolderOnStorageLocation;
import com.belvirix.events.EventAggregator;

import java.io.File;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Backs up every regular file under the Sprite folder on storage, at any depth, each as one
 * FileInSpriteFolder container.
 */
public class SpriteFolderBackupProvider extends BackupProviderBase {
	private static Logger logger = Logger.getLogger(SpriteFolderBackupProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.FileInSpriteFolder;
	
	private Context context;
	
	@Inject
	private IPathServer pathServer;
	
	/**
	 * Filled by buildIndex and cleared only at the end of a backup that found files.
	 */
	private LinkedList<String> fileList = new LinkedList<String>();
	
	@Inject
	public SpriteFolderBackupProvider(Context context) {
		super(Category.SpriteFolderOnStorage, EntryType.FileInSpriteFolderPlaceholder);
		this.context = context;
	}
	
	@Override
	public void buildIndex(Index index) throws Exception {
		setFileList(SpriteOtherFilesFolderOnStorageLocation.getSpriteOnStorageFolder(context, pathServer));
		// The count is the number of regular files found in the whole folder tree. Directories are
		// not counted.
		index.updateCategoryEntryItem(getCategory(), ENTRY_ID, fileList.size());
	}
	
	@Override
	public void backup(IImageWriter imageWriter, Index index) throws Exception {
		super.backup(imageWriter, index);
			if (fileList != null && !fileList.isEmpty()) {
				for(String fileName: fileList) {
					logger.fine("Backup file in Sprite Folder [" + fileName + "]");
					File file = new File(fileName);
					// Files removed since indexing are logged and skipped, so fewer containers
					// than indexed may be written.
					if (file.exists()) {
						FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceFile(fileName), getCategory(), ENTRY_ID);
						fileContainer.backup(imageWriter);
						EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
					} else {
						logger.warning("File " + fileName + " could not be found.");
					}
				}
				fileList.clear();
			}
	}
	
	/**
	 * Walks the tree depth first and records absolute paths of regular files only. A null
	 * directory adds nothing.
	 */
	private void setFileList(File directory) {
		if (directory != null) {
			if (directory.listFiles().length >= 1) {
				for (File file : directory.listFiles()) {
					if (file.isFile()) {
						fileList.add(file.getAbsolutePath());
					} else if (file.isDirectory()) {
						setFileList(file);
					}
				}
			}
		}
	}
}
