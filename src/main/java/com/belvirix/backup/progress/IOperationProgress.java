/*
 * Declares the steps a screen drives for one operation: set up the location, get an index ready,
 * start the work with progress and completion callbacks, and turn progress counts into subtitle
 * and percentage text. Implementations read the filename and password given to the setters in
 * their later buildIndex and startOperation calls.
 */
package com.belvirix.backup.progress;

import android.app.Activity;
import android.content.Context;

import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.location.OperationLocationCompleteBase;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

/**
 * This interface is an abstraction that allows the UI to show progress information during
 * a number of operations (backup, restore etc.)
 */
public interface IOperationProgress {
    public void buildIndex(IOperationContext operationContext, IIndexComplete indexComplete) throws Exception ;

    public String getSubtitle(Activity activity);
    /**
     * Implementations treat a progress of -1 as unknown and otherwise show the whole-number part
     * of progress * 100 / total.
     */
    public String getProgressText(Activity activity, Long progress, Long total);

    public void initaliseOperation(IOperationContext operationContext, OperationLocationType locationType, OperationLocationCompleteBase initialiseComplete) throws OperationLocationException;
    
    public void setFilename(String filename);
    public void setPassword(String password);
    
    public void startOperation(Context context, IOperationContext operationContext, IOperationAuditManager operationAuditManager, boolean isCompressed, OperationProgressEvent progress, OperationCompleteEvent complete) throws Exception;
}
