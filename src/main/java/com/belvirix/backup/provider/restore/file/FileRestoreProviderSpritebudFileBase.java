/*
 * Base for entries that are first written to a local file and then streamed to the spritebud
 * daemon. super.restoreItem fills fileDestination, and restoreItem reads back the file path, the
 * original name, the metadata and the length from it. Support means the daemon is running. A
 * ProtocolException is logged as a wrong daemon version and reported as unsupported.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;

import com.belvirix.backup.appsettings.SpriteBuDaemon;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSpritebudFile;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.ProtocolException;
import java.util.logging.Logger;

public class FileRestoreProviderSpritebudFileBase extends FileRestoreProvider {

	private static Logger logger = Logger.getLogger(FileRestoreProviderSpritebudFileBase.class.getName());
	
	private final Context context;
	/**
	 * The same object passed to super. Keeping the concrete type here gives access to the
	 * spritebud-specific getters after the write.
	 */
	private final FileContainerDestinationSpritebudFile fileDestination;
	
	
	public FileRestoreProviderSpritebudFileBase(Context context, FileContainerDestinationSpritebudFile fileContainerDestination, Category category, EntryType entryId)
	{
		super(fileContainerDestination, category, entryId);
		this.context = context;
		this.fileDestination = fileContainerDestination;
	}
	
	@Override
	public void restoreItem(EntryHeader entryHeader, IImageReader imageReader) throws Exception {
		super.restoreItem(entryHeader, imageReader);
		
		
		// If super.restoreItem did not produce the file, the daemon is never contacted.
		File file = new File(fileDestination.getFileName());
		if (file.exists()){
			SpriteBuDaemon spriteBu = new SpriteBuDaemon(context);
			
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(file);
				// The daemon receives the original file name and metadata from the destination,
				// not the local temporary path. The length also comes from the destination rather
				// than from the file on disk.
				spriteBu.putFile(fileDestination.getOriginalFileName(), fileDestination.getMetadata(), fis, fileDestination.getLength());
			}finally{
				IOUtils.closeQuietly(fis);
				// The local copy is deleted once the stream is closed, whether or not putFile succeeds.
				file.delete();
			}
		}
		else{
			logger.info("restoreItem() did not restore file skipping spritebu restore");
		}
	}
	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		boolean result = false;
		
		SpriteBuDaemon spriteBu = new SpriteBuDaemon(context);
		try {
			result = spriteBu.isRunning();
		} catch (ProtocolException e) {
			logger.warning("Wrong version of spritebud is installed");
		}
		
		return result;
	}

}
