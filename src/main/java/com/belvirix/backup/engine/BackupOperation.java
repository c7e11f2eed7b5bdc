/*
 * Writes a backup image in stages: an image header, the content from each selected backup
 * provider, end markers, then the index and an end-of-image entry. Each stage gets a fresh writer
 * from the image writer builder, and the stream positions where stages begin are recorded in the
 * index before it is written. setIndex and setImageWriterBuilder must both be called before the
 * operation runs. A receiver registered for the run flags storage-card ejection, which makes the
 * provider loop abort with an IOException.
 */
package com.belvirix.backup.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;
import com.belvirix.android.intents.SpriteBackupIntent;
import com.belvirix.android.io.PathServer;
import com.belvirix.backup.imagefile.EndOfImageEntry;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryHeaderFactory;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.backup.provider.backup.IBackupProviderContainer;

import java.io.IOException;
import java.util.logging.Logger;

public class BackupOperation extends OperationBase implements IBackupOperation {
	private final IBackupProviderContainer container;	
	private final PathServer pathServer;
	private final Logger logger;
	
	/**
	 * Supplied through setIndex; providers also receive it in backup.
	 */
	private Index index;
	private IImageWriterBuilder imageWriterBuilder;
	
	/**
	 * Built for each run so providers can reach the operation report through it during preBackup.
	 */
	private ProviderContext backupContext;
    private Context context;
	
	@Inject
	public BackupOperation(Context context,
	                       IOperationActions operationActions,
						   IBackupProviderContainer container,
						   PathServer pathServer,
						   Logger logger) {
		super(operationActions, context, true);
		
		this.container = container;
		this.pathServer = pathServer;
		this.logger = logger;

		this.context = context;
	}

    /**
     * The receiver callback sets this flag and the provider loop reads it, and the two may run on
     * different threads; volatile makes the write visible to the loop.
     */
    private volatile boolean mediaEjected = false;

    private BroadcastReceiver ejectRequested = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                logger.warning("Storage card removed, cancel backup");

                mediaEjected = true;
            }
        }
    };

    private void startMonitoringStorageCardState()
    {
        mediaEjected = false;

        IntentFilter ejectFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        // Eject broadcasts carry a file: data URI, and a filter without a data scheme would not
        // match them.
        ejectFilter.addDataScheme("file");

        context.registerReceiver(ejectRequested, ejectFilter);
    }

    private void stopMonitoringStorageCardState()
    {
        context.unregisterReceiver(ejectRequested);
    }

	@Override
	protected void doOperation() throws Exception {
		if(index == null) {
			throw new IllegalStateException("Index must be defined for backup operation");
		}
		
		if(imageWriterBuilder == null) {
			throw new IllegalStateException("Image reader builder must be defined");
		}
		
		progressManager.initialise(index);
		
		backupContext = new ProviderContext();
		backupContext.putObject(CONTEXT_OPERATION_REPORT, getOperationReport());
		
		getOperationReport().startFullOperationTimer();

		IImageWriter imageWriter = null;

        // startMonitoringStorageCardState, called next, resets the flag to false before it
        // registers the receiver.
        mediaEjected = true;

		try {
            this.startMonitoringStorageCardState();

			imageWriter = imageWriterBuilder.buildForImageHeader(imageFileInfo);
			logger.finest("Building writer for image header");
			

			ImageEntryHeader imageEntryHeader = 
					new ImageEntryHeader(context, pathServer, imageFileInfo.getImageFlags());
			
			imageEntryHeader.write(imageWriter);
			imageWriter.flush();
			// Each finished writer is closed and set to null, so the finally block only handles a
			// writer that is still open.
			imageWriter.close();
			imageWriter = null;
					
			imageWriter = imageWriterBuilder.buildForContent(imageFileInfo);
			index.setCompressibleContentPosition(imageWriter.position());
			logger.finest("Building writer for content @ pos "+index.getCompressibleContentPosition());
			backupProviders(imageWriter, true);
			// Stays 0 unless a separate uncompressible section is opened below.
			index.setUncompressibleContentPosition(0);
			
			//Is this a compressed image and is there uncompressible content in the container?
			if (imageFileInfo.isCompressed() && hasUncompressibleContent(index)) {
				logger.finest("No compression and container compressible data");
				
				//Write end of compressible to old image writer
				EntryHeader endCompressibleContent = 
					EntryHeaderFactory.getCurrent().CreateHeaderInternalWithType(EntryType.EndOfCompressibleContent);
				
				endCompressibleContent.write(imageWriter);
				imageWriter.flush();
				imageWriter.close();
				imageWriter = null;
			
				imageWriter = imageWriterBuilder.buildForUncompressibleContent(imageFileInfo);				
				index.setUncompressibleContentPosition(imageWriter.position());
				
				logger.fine("Uncompressible content @ pos "+index.getUncompressibleContentPosition());
			}
								
			// Second pass, for providers whose content is not compressible, into whichever writer
			// is current.
			backupProviders(imageWriter, false);
			
			EntryHeader endContent = 
				EntryHeaderFactory.getCurrent().CreateHeaderInternalWithType(EntryType.EndOfContent);
			
			logger.finest("Writing end of EndOfContent @ pos "+imageWriter.position());
			endContent.write(imageWriter);
			imageWriter.flush();
			logger.finest("After flush before index writer @ pos "+imageWriter.position());
			imageWriter.close();
			imageWriter = null;

			// The index goes last so it holds the positions set above along with whatever
			// providers recorded into it during backup.
			imageWriter = imageWriterBuilder.buildForIndex(imageFileInfo);
			long indexPos = imageWriter.position();
			index.setIndexPosition(indexPos);
			
			logger.finest("Building writer for index write @ pos "+indexPos);
			index.write(imageWriter);
			
			EndOfImageEntry endOfImage = new EndOfImageEntry();
			endOfImage.setIndexSize(index.size());
			endOfImage.write(imageWriter);
			
		} finally {
			// The nested finally blocks make close run even if flush throws. They also stop the
			// timer and the eject receiver even if close throws.
			try {
				if(imageWriter != null) {
					try {
						imageWriter.flush();
					} finally {
						imageWriter.close();
					}
				}
			} finally {
				getOperationReport().stopFullOperationTimer();

	            this.stopMonitoringStorageCardState();
			}
		}
	}
	
	private boolean hasUncompressibleContent(Index index) {
		// Returns true on the first provider that is not compressible and whose category is
		// present, selected and supported.
		for (IBackupProvider provider : container) {
			if(!provider.isContentCompressible() &&
			   index.containsCategory(provider.getCategory()) &&
			   index.isCategorySelected(provider.getCategory()) &&
			   index.isCategorySupported(provider.getCategory())
			  ) {
				return true;
			} 
		}
		
		return false;
	}
	
	private void backupProviders(IImageWriter imageWriter, boolean compressible) throws Exception {
		for (IBackupProvider provider : container) {
			// Providers with the other compressibility are handled in the other pass.
			if(provider.isContentCompressible() != compressible) {
				continue;
			}
			
			if(!index.containsCategory(provider.getCategory()) ||
			   !index.isCategorySelected(provider.getCategory()) ||
			   !index.isCategorySupported(provider.getCategory()) ||
			   !index.isEntrySupported(provider.getCategory(),
			                           provider.getEntryType())		) {
				      logger.fine("Skipping unselected/removed/unsupported category/entrytype for "+
				      			provider.getCategory()+","+provider.getEntryType());
				      continue;
			}

            // An ejection aborts the whole backup; the exception unwinds through the finally block
            // in doOperation.
            if (mediaEjected) {
                throw new IOException("Storage card removed");
            }

			// Cancelling ends only the current pass; doOperation still writes the end markers and
			// the index.
			if(isCancelled()) {
				break;
			}
			
			logger.fine("Backup provider "+provider.getCategory()+"/"+
					provider.getEntryType()+"("+provider.getPriority()+") @ pos "+imageWriter.position());
			
			
			// For each provider, preBackup, backup and postBackup run in this order and are timed
			// separately for its entry type.
			operationReport.startPreOperationStopWatch(provider.getEntryType());
			provider.preBackup(backupContext);
			operationReport.pausePreOperationStopWatch(provider.getEntryType());
			
			operationReport.startOperationStopWatch(provider.getEntryType());			
			provider.backup(imageWriter, index);
			operationReport.pauseOperationStopWatch(provider.getEntryType());
			
			operationReport.startPostOperationStopWatch(provider.getEntryType());
			provider.postBackup();
			operationReport.pausePostOperationStopWatch(provider.getEntryType());
		}
	}

	@Override
	public void setIndex(Index index) {
		this.index = index;
	}

	@Override
	public void setImageWriterBuilder(IImageWriterBuilder builder) {
		this.imageWriterBuilder = builder;
	}

	@Override
	public String getBroadcastAction() {
		return SpriteBackupIntent.ACTION_BACKUP;
	}
}
