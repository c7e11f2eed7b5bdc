/*
 * Restores content-provider entries by queueing each decoded row in a BatchManager instead of
 * writing it right away. restoreItem checks the header's entry type, builds ContentValues through
 * ContentProviderRestore with this provider as the callback, and then queues and counts each
 * non-empty row. postRestore flushes whatever is still queued. It then compares the number of
 * queued rows with the operations the manager reports as applied, and throws if they differ,
 * before resetting the manager. Subclasses supply the authority and batch size that the manager
 * uses.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.BatchManager;
import com.belvirix.backup.content.ContentProviderRestore;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IPropertyFilter;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BatchedContentRestoreProviderBase 
	extends ContentRestoreProviderBase 
	implements BatchManager.OnBatchComplete {
	private static Logger logger = Logger.getLogger(BatchedContentRestoreProviderBase.class.getName());
	/**
	 * Counts rows queued since the last reset(). postRestore checks it against the
	 * applied-operation count.
	 */
	private int entryCount;
		
	private BatchManager batchManager;

	public BatchedContentRestoreProviderBase(Category category,
			EntryType entryType, IContentResolver contentResolver,
			IContentUriMap uriMap, IPropertyFilter restorePropertyFilter,
			IUriBuilder uriBuilder, Uri contentUri, String idPropertyName,
			String authority, int batchSize) {
		super(category, entryType, contentResolver, uriMap,
				restorePropertyFilter, uriBuilder, contentUri, idPropertyName);

        // This provider is passed as the OnBatchComplete listener, but onComplete is empty, so
        // per-batch results are not inspected.
        batchManager = new BatchManager(contentResolver, this, authority, batchSize);
	}

	 public void restoreItem(EntryHeader header, IImageReader imageReader) 
	    		throws Exception { 
    	// The header carries the numeric entry type. A mismatch fails before anything is read, and
    	// it is thrown outside the try, so it is not wrapped.
    	if(header.getEntryType() != getEntryType().getValue()) {
    		throw new ImageFileFormatException("EntryType does not match");
    	}
    	
    	try {    		
    		ContentProviderRestore contentProviderRestore = new ContentProviderRestore(imageReader, 
    				restorePropertyFilter, this);
    		
    		ContentValues contentValues = contentProviderRestore.buildContentValues(contentResolver, header);
    		   		  		
    		// Null or empty values, for example when a subclass skipped the row, are neither
    		// queued nor counted, so they cannot upset the final count check.
    		if(contentValues != null && contentValues.size() != 0) {    	  
    			batchManager.addOperation(uriBuilder.getUri(), contentValues);    			    			
    	         entryCount++;
    		}
    	}
    	catch(Exception ex) {
    		logger.log(Level.SEVERE, "Restore ContactsContract.Data failed", ex);
    		    		
    		throw new RestoreProviderException("Processing entryType " + getEntryType(), ex);
    	}    	
	}
	
	/**
	 * Clears only the counter. The batch manager's own state is reset at the end of a successful
	 * postRestore.
	 */
	protected void reset() {
		entryCount = 0;
	}

	@Override
    public void postRestore() throws RestoreProviderException {
		super.postRestore();
		
    	try {	    			       			        		
    		logger.info("Flushing batch manager in postRestore");    
    			    
    		batchManager.flush();

    		// Example: 250 rows queued but 248 applied throws IllegalStateException. That
    		// exception is not caught below, so it is not wrapped and batchManager.reset() is
    		// skipped.
    		if(entryCount != batchManager.getOperationsApplied()) {
    			logger.warning("**** Entry had " + entryCount + " entries but applied " + batchManager.getOperationsApplied() + " ops");
    			throw new IllegalStateException("Total batches size did not match number of entries");
    		}
    		
    		batchManager.reset();
    	}
    	catch(RemoteException ex) {
    		throw new RestoreProviderException("Processing entryType " + getEntryType(), ex);
    	} catch (OperationApplicationException ex) {
    		throw new RestoreProviderException("Processing entryType " + getEntryType(), ex);
		}    	
	}

	@Override
	public void onComplete(ContentProviderResult[] operationResults) {
	}
}
