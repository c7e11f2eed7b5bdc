/*
 * Restores data from a backup image by checking that it begins with an image header, then reading
 * entry headers in order and handing each selected, supported entry to the restore provider for
 * its entry type. setImageReaderBuilder and setIndex must be called before doOperation runs. A
 * provider's preRestore runs once, just before its first restored entry, and postRestore runs once
 * at the end for each started provider. If the Sms provider has started, its postRestore instead
 * runs before the first Mms entry. A broadcast receiver watches for media ejection during the run
 * and makes the loop fail with an IOException.
 */
package com.belvirix.backup.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.inject.Inject;
import com.belvirix.android.intents.SpriteBackupIntent;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.IRestoreProvider;
import com.belvirix.backup.provider.restore.IRestoreProviderContainer;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestoreOperation extends OperationBase implements
		IRestoreOperation {

	//hook up the storage removed listener
	private volatile boolean sdCardEjected = false;
	
	private BroadcastReceiver ejectRequested = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT))	{
				Log.e("RestoreOperation", "Storage card removed, cancel restore");
				
				sdCardEjected = true;
			}						
		}
	};
	
	private void startMonitoringStorageCardState() {
		//register the ejectRequested reciever
		sdCardEjected = false;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		// Media eject intents carry a file URI, and a filter without a data scheme would not match
		// intents that carry data.
		filter.addDataScheme("file");
		context.registerReceiver(ejectRequested, filter);
	}
	
	private void stopMonitoringStorageCardState()	{
		//unregister the ejectRequested reciever
		context.unregisterReceiver(ejectRequested);
	}
	
	private Context context;
	private final IRestoreProviderContainer restoreProviderContainer;
	private final Logger logger;
	private IImageReaderBuilder imageReaderBuilder;
	private Index index;
	
	@Inject
	public RestoreOperation(
			Context context,
			IOperationActions operationActions,
			IRestoreProviderContainer restoreProviderContainer,
			Logger logger) {
		super(operationActions, context, true);
		
		this.restoreProviderContainer = restoreProviderContainer;
		this.logger = logger;
		
		this.context = context;
	}
	
	@Override
	protected void doOperation() throws Exception {
		// Both setters must have been called; progress initialisation below needs the index.
		if (imageReaderBuilder == null)
			throw new IllegalStateException("Image reader reader must be defined");
		if (index == null)
			throw new IllegalStateException("index must be defined");
		
		progressManager.initialise(index);
		
		IImageReader imageReader = null;
		//context is shared between providers
		ProviderContext restoreContext = new ProviderContext();
		// Providers reach the shared operation report through this context under this key.
		restoreContext.putObject(CONTEXT_OPERATION_REPORT, getOperationReport());
		
		getOperationReport().startFullOperationTimer();
		
		try	{
			startMonitoringStorageCardState();
			
			//keep track of providers and only start them once required
			HashSet<EntryType> providerNotStarted = new HashSet<EntryType>();
			// Each entry type starts as not started; a type is removed once its preRestore has
			// run, and the final loop calls postRestore only for removed types.
			for (IRestoreProvider provider : restoreProviderContainer)	{
				providerNotStarted.add(provider.getEntryType());
			}
			//first entry must be a an image header
			imageReader = imageReaderBuilder.buildForImageHeader(imageFileInfo);		
			
			EntryHeader imageHeader = new EntryHeader();
			imageHeader.read(imageReader);
			if (imageHeader.getEntryType() != EntryType.ImageHeader.getValue())	{
				logger.severe("Found entry type " + imageHeader.getEntryType() + " expected " + EntryType.ImageHeader);
				throw new ImageFileFormatException("First entry is not an ImageHeader");				
			}
			imageReader.close();
			
			imageReader = imageReaderBuilder.buildForContent(imageFileInfo);
			boolean endOfFile = false;	
			
			boolean smsPostRestoreDone = false;	
			
			Category previousCategory = null;
			boolean packageEntryNameSeen = false;
			EntryType previousEntryType = null;
			
			// Ends on an EndOfContent entry or on EOF while reading a header, returns early on
			// cancellation, or leaves by exception.
			while (!endOfFile)	{
				//extract header
				EntryHeader header = new EntryHeader();
				EntryType entryType = EntryType.EndOfImage;
				Category entryCategory = Category.Internal;			
				
				//read the header
				if (!endOfFile)	{
					try	{
						header.read(imageReader);
						// fromOrdinal yields null for a number with no matching value, and such an
						// entry aborts the restore as a format error.
						entryType = EntryType.fromOrdinal(header.getEntryType());
						if (entryType == null) {
							logger.severe("Undefined entrytype " + header.getEntryType());
							throw new ImageFileFormatException("Undefined entrytype in header");
						}
						entryCategory = Category.fromOrdinal(header.getCategory());
						if (entryCategory == null) {
							logger.severe("Undefined category " + header.getCategory());
							throw new ImageFileFormatException("Undefined category in header");
						}
						
						logger.fine("EntryHeader type: " + entryType.toString());
						logger.fine("EntryHeader category: " + entryCategory.toString());
						logger.fine("EntryHeader size: " + header.getEntrySize());
					} 
					catch (EOFException e) {
						logger.log(Level.WARNING, "Premature end of file found", e);
						
						endOfFile = true;
					}
				}
				
				if (endOfFile)
					break;
				
				//handle the special entry types (EndOfContent / EndOfCompressibleContent)
				if (entryType == EntryType.EndOfContent)	{
					logger.finest("EndOfContent entry found");
					endOfFile = true;				
					continue;
				}
				
				//end of compressible content found so reopen data file at uncompressible content position
				else if (entryType == EntryType.EndOfCompressibleContent)    {
				    logger.finest("EndOfCompressibleContent entry found");
					//close the previous imageReader and reopen
				    //this time at uncompressible content position
					imageReader.close();
					logger.finest("Reopening image for uncompressible content @ pos " + 
							index.getUncompressibleContentPosition());
					imageReader = imageReaderBuilder.buildForUncompressibleContent(imageFileInfo);
					
					continue;
				}
				
				IRestoreProvider provider = restoreProviderContainer.getProvider(entryType);
				
				//check entry category is selected and entry is selected and entry is supported
				if (entryCategory != Category.Internal && (
						!index.isCategorySelected(entryCategory) || 
						index.isEntryRemoved(entryCategory, entryType) ||
						!index.isEntrySupported(entryCategory, entryType)
						))	{
					
					logger.finer(entryCategory + "/" + entryType + " not selected/supported, skipping " + header.getEntrySize() + " bytes");
					logger.finer("     entryCategory = " + entryCategory.toString());
					logger.finer("     isCategorySelected = " + index.isCategorySelected(entryCategory));
					logger.finer("     isEntryRemoved = " + index.isEntryRemoved(entryCategory, entryType));
					logger.finer("     isEntrySupported = " + index.isEntrySupported(entryCategory, entryType));
					
					// skip may return fewer bytes than requested; the count is only logged.
					long skipped = imageReader.skip(header.getEntrySize());
					logger.finer("Actually skipped " + skipped + " bytes");
					continue;
				}
				
				
				//throw exception if storage card is removed
				if (sdCardEjected)
					throw new IOException("Storage card removed");
					
				// Returning here still runs the finally block, which closes the reader and
				// unregisters the receiver, but postRestore is not run for started providers.
				if (isCancelled()) {
					//cancel mode - stop now
					return;
				}
				
				if (provider == null)	{
					logger.severe("Null restore provider for entryType " + entryType);
					throw new IllegalStateException("Restore provider definition is missing");
				}
				
				//when the entry type changes mark the previous one as complete
				if (packageEntryNameSeen && (entryType != previousEntryType))	{
					index.setCategoryEntryItemComplete(previousCategory, previousEntryType);
					logger.fine("{Progress} Set " + previousCategory + "/" + previousEntryType + " to complete");
				}
				previousCategory = entryCategory;
				previousEntryType = entryType;
				packageEntryNameSeen = true;
				
				// Checked on each Mms entry; smsPostRestoreDone limits this to the first one and
				// stops the final loop from running the Sms postRestore again.
				if (provider.getCategory().equals(Category.Mms)	&& !smsPostRestoreDone && 
						!providerNotStarted.contains(EntryType.Sms))	{
					//run the Sms provider's postRestore before restoring Mms entries
					IRestoreProvider smsProvider = restoreProviderContainer.getProvider(EntryType.Sms);
					operationReport.startPostOperationStopWatch(EntryType.Sms);
					smsProvider.postRestore();
					operationReport.pausePostOperationStopWatch(EntryType.Sms);
					smsPostRestoreDone = true;
				} 
				
				// Providers whose entries were all skipped are never started.
				if (providerNotStarted.contains(entryType))	{
					logger.fine("Performing preRestore() for " + entryType);
					provider.setImageFileInfo(imageFileInfo);
					
					operationReport.startPreOperationStopWatch(entryType);
					provider.preRestore(restoreContext);
					operationReport.pausePreOperationStopWatch(entryType);
					providerNotStarted.remove(entryType);
				}		
				
				operationReport.startOperationStopWatch(entryType);
				// The stopwatch is paused in finally, so time is recorded even when restoring an
				// item throws.
				try	{
					provider.preRestoreItem();
					provider.restoreItem(header, imageReader);
					provider.postRestoreItem();
				}
				finally {
					operationReport.pauseOperationStopWatch(entryType);
				}
			}
		
			//FINALLY, ensure all providers are finished
			for (IRestoreProvider provider : restoreProviderContainer)	{
				//only started providers
				if (!providerNotStarted.contains(provider.getEntryType()))	{
					operationReport.startPostOperationStopWatch(provider.getEntryType());
					try	{
						// A provider whose category is Sms skips postRestore here if it already
						// ran before the Mms entries.
						if (!provider.getCategory().equals(Category.Sms))
							provider.postRestore();
						else	{
							//check smsPostRestoreDone
							if (!smsPostRestoreDone)
								provider.postRestore();
						}
					}
					finally	{
						operationReport.pausePostOperationStopWatch(provider.getEntryType());
					}
				}
			}
		}
		finally	{
			// Null if an exception was thrown before the first reader was built.
			if (imageReader != null)
				imageReader.close();
			
			getOperationReport().stopFullOperationTimer();
			// Runs on success, cancellation and failure alike.
			stopMonitoringStorageCardState();
		}
		
		logger.finest("EndOfFile - restore complete");	
	}

	@Override
	public void setImageReaderBuilder(IImageReaderBuilder imageReaderBuilder) {
		// doOperation throws IllegalStateException if this has not been set.
		this.imageReaderBuilder = imageReaderBuilder;
	}
	
	@Override
	public void setIndex(Index index) {
		this.index = index;
	}

	@Override
	public String getBroadcastAction() {
		return SpriteBackupIntent.ACTION_RESTORE;
	}
}
