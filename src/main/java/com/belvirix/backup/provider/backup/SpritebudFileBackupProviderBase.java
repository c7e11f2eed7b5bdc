/*
 * Backs up one file that is read through the SpriteBuDaemon helper rather than opened directly.
 * buildIndex asks the helper whether it is running and then either counts one header item and one
 * data item or marks both entry types unsupported. backup streams the file into a fixed temporary
 * file in the app's private files directory. It then writes that copy, with the byte buffer the
 * helper returned, into the image under the data entry type and publishes an ItemCompleteEvent.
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

public class SpritebudFileBackupProviderBase extends BackupProviderBase {

	private static Logger logger = Logger.getLogger(SpritebudFileBackupProviderBase.class.getName());
	private final File sourceFile;
	private final Context context;
	/**
	 * Entry type under which the file contents are written; the header entry type is passed to the
	 * base class instead.
	 */
	private final EntryType dataEntryType;

	public SpritebudFileBackupProviderBase(Context context, Category category, EntryType headerEntryType, EntryType dataEntryType, File sourceFile) {
		super(category, headerEntryType);
		
		this.context = context;
		this.dataEntryType = dataEntryType;
		this.sourceFile = sourceFile;
	}


	@Override
	public void buildIndex(Index index) throws Exception {
		
        // A new helper is made on each call, so nothing is carried over from buildIndex into
        // backup.
        SpriteBuDaemon fileHelper = new SpriteBuDaemon(context);

        try {
        	// Both entry types are marked unsupported whether the helper is not running or answers
        	// with a ProtocolException. Only the second case also fails the index build, by
        	// throwing.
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
        
       	// One header item and one data item are counted, since this provider handles exactly one
       	// file.
       	index.updateCategoryEntryItem(getCategory(), getEntryType(), 1);
       	index.updateCategoryEntryItem(getCategory(), dataEntryType, 1);
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		super.backup(imageFileWriter, index);

		SpriteBuDaemon fileHelper = new SpriteBuDaemon(context);

		logger.finest("{spritebud} About to backup file " + sourceFile + " with spritebud");

		File tempFile = getTempFile(context);

		// Every call uses the same temporary path, so any copy left by an earlier run is removed
		// before the new stream opens it.
		tempFile.delete();

		FileOutputStream fileOutputStream = null;
		byte[] sysStatBuffer = null;
		boolean wasCreated = false;
		try {
			fileOutputStream = new FileOutputStream(tempFile);

			try {
				// getFile writes the file contents into the stream and returns a byte buffer that
				// is stored with the container. A FileNotFoundException leaves wasCreated false,
				// so no entry is written and no event is published; other exceptions propagate
				// after the finally block closes the stream.
				sysStatBuffer = fileHelper.getFile(sourceFile.getPath(), fileOutputStream);
				wasCreated = true;
			} catch (FileNotFoundException e) {
				logger.info("Could not find file " + sourceFile);
			}
		} finally {
			// The stream is closed before the temporary file is checked and read back, so all
			// written bytes are in the file.
			IOUtils.closeQuietly(fileOutputStream);
		}

		if (wasCreated) {
			// If getFile succeeded but the temporary file is absent, this is treated as a hard
			// failure rather than a skip.
			if (!tempFile.exists()) {
				throw new IOException("{spritebud} failed to create file for backup: "+fileHelper.getBackupFile());
			}

			// The container records both the temporary path, from which the data is read, and the
			// original path.
			FileContainerBackup f = new FileContainerBackup(new FileContainerSourceSpritebudFile(tempFile.getPath(), sourceFile.getPath(), sysStatBuffer), getCategory(), dataEntryType);
			f.backup(imageFileWriter);

			// One completion event is published for each file that is actually written.
			EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(getCategory()));
		}
	}

	/**
	 * Creates the directory on first use and returns the same path on every call.
	 */
	private File getTempFile(Context context) {
		File dir = new File(context.getFilesDir(), "spritebud");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return new File(dir, "spritebud.dat");
	}
}
