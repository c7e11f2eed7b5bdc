/*
 * Collects insert operations and applies them to one authority in batches through the resolver's
 * applyBatch. Each added insert is queued. Once the queue reaches batchSize, flush applies it,
 * passes the results to the completion callback and empties the queue. Callers must call flush
 * themselves for a final, partial batch.
 */
package com.belvirix.backup.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.collections.Lists;

import java.util.ArrayList;
import java.util.logging.Logger;

public class BatchManager {
  private static Logger logger = Logger.getLogger(BatchManager.class.getSimpleName());
  public interface OnBatchComplete{
    void onComplete(ContentProviderResult[] results);
  }
  private final String authority;
  private final IContentResolver resolver;
  ArrayList<ContentProviderOperation> ops;
  private final OnBatchComplete batchComplete;  
  private final int batchSize;
  /**
   * Sum of the queue sizes handed to applyBatch since the last reset. It is raised before the
   * call, so it includes a batch whose apply throws.
   */
  private int operationsApplied;
  
  public BatchManager(IContentResolver resolver, OnBatchComplete batchComplete, String authority, int batchSize){
    this.resolver = resolver;
    this.batchComplete = batchComplete;
    this.authority = authority;
    this.batchSize = batchSize;
    reset();
  }
  
  public void addOperation(Uri uri, ContentValues values) throws RemoteException, OperationApplicationException{
    ops.add(ContentProviderOperation.newInsert(uri)
            .withValues(values).build());
    // With a batchSize of 3, the third add makes the size 3 and triggers a flush. A batchSize of 0
    // or less flushes on every add.
    if(ops.size() >= batchSize){
      flush();
    }
  }
  
  public void flush() throws RemoteException, OperationApplicationException{
    logger.info("Flushing batch of " + ops.size() + " operations to " + authority);
    operationsApplied += ops.size();
    ContentProviderResult[] results = resolver.applyBatch(authority, ops);
    batchComplete.onComplete(results);
    ops.clear();    
  }
  
  public void reset(){
    ops = Lists.newArrayList();
    operationsApplied = 0;
  }

  public int getOperationsApplied() {
    return operationsApplied;
  }
}
