/*
 * Backs up an array of files through the SpriteBuDaemon helper, following the same steps as the
 * single-file provider for each file in turn. buildIndex either marks both entry types unsupported
 * or counts one header item plus one data item per array element. backup copies the files one at a
 * time through a single shared temporary file and writes each into the image. It publishes one
 * ItemCompleteEvent per file written.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;

import com.belvirix.backup.appsettings.SpriteBuDaemon;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceSpritebudFile;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.events.EventAggregator;
import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.logging.Logger;

public class SpritebudFilesBackupProviderBase extends BackupProviderBase {

	private static Logger logger = Logger.getLogger(SpritebudFilesBackupProviderBase.class.getName());
	/**
	 * Read with no null check in both buildIndex and backup, so it must not be null; an empty
	 * array is allowed.
	 */
	private final File[] sourceFiles;
	private final Context context;
	private final EntryType dataEntryType;

	public SpritebudFilesBackupProviderBase(Context context, Category category, EntryType headerEntryType, EntryType dataEntryType, File[] sourceFiles) {
		super(category, headerEntryType);

		this.context = context;
		this.dataEntryType = dataEntryType;
		this.sourceFiles = sourceFiles;
	}


	@Override
	public void buildIndex(Index index) throws Exception {

        // Both entry types are marked unsupported if the helper is not running or if it answers
        // with a ProtocolException. Only the ProtocolException case also throws.
        SpriteBuDaemon fileHelper = new SpriteBuDaemon(context);

        try {
        	if(!fileHelper.isRunning()) {
        		logger.warning("spritebud is not running, excluding from index");
            	index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
            	index.setCategoryEntryItemUnsupported(getCategory(), dataEntryType);
        		return;
            }
        } catch(ProtocolException e) {
        	index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
        	index.setCategoryEntryItemUnsupported(getCategory(), dataEntryType);
        	throw new IllegalStateException("Wrong version of spritebud installed", e);
        }

       	index.updateCategoryEntryItem(getCategory(), getEntryType(), 1);
       	// The data count is the array length, not the number of files that exist. For example,
       	// three paths give one header item and three data items even if one path is later not
       	// found.
       	index.updateCategoryEntryItem(getCategory(), dataEntryType, sourceFiles.length);
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		// The base step runs even when the array is empty.
		super.backup(imageFileWriter, index);
		
		if(!(sourceFiles.length < 1)){

		// One helper instance serves every file in the loop.
		SpriteBuDaemon fileHelper = new SpriteBuDaemon(context);

		for(File srcFile:sourceFiles){
			
		logger.finest("{spritebud} About to backup file " + srcFile + " with spritebud");
		
		// The same temporary path is reused for every file, so each file must be fully written
		// into the image before the next iteration deletes and overwrites it.
		File tempFile = getTempFile(context);

		tempFile.delete();

		FileOutputStream fileOutputStream = null;
		byte[] sysStatBuffer = null;
		boolean wasCreated = false;
		try {
			fileOutputStream = new FileOutputStream(tempFile);

			try {
				// A missing file only logs and leaves wasCreated false. Any other exception ends
				// the whole loop, so the later files are not copied.
				sysStatBuffer = fileHelper.getFile(srcFile.getPath(), fileOutputStream);
				wasCreated = true;
			} catch (FileNotFoundException e) {
				logger.info("Could not find file " + srcFile);
			}
		} finally {
			// Closing before the existence check and the read-back makes the copied bytes visible
			// in the file.
			IOUtils.closeQuietly(fileOutputStream);
		}

		if (wasCreated) {
			// A successful getFile with no temporary file left behind aborts the remaining files
			// with an IOException.
			if (!tempFile.exists()) {
				throw new IOException("{spritebud} failed to create file for backup: "+fileHelper.getBackupFile());
			}

			FileContainerBackup f = new FileContainerBackup(new FileContainerSourceSpritebudFile(tempFile.getPath(), srcFile.getPath(), sysStatBuffer), getCategory(), dataEntryType);
			f.backup(imageFileWriter);

			EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
		  }
		  // A source file that is not found is skipped; the files after it in the array are still copied.
		}
		}else{
			// With no source files, only this log line runs and nothing is written.
			logger.finest(" sourceFiles.length < 1");
		}
	}

	private File getTempFile(Context context) {
		File dir = new File(context.getFilesDir(), "spritebud");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return new File(dir, "spritebud.dat");
	}
}
