/*
 * Shared base for engine operations. It holds the context, image file info, cancel flag and a
 * per-instance report, and runOperation wraps the subclass's doOperation between the operation
 * actions' begin, end and cleanup calls. Subclasses implement doOperation and read imageFileInfo,
 * progressManager and isCancelled from here.
 */
package com.belvirix.backup.engine;

import android.content.Context;

import com.belvirix.backup.engine.report.OperationReport;
import com.belvirix.backup.location.ImageFileInfo;

import java.util.logging.Logger;

public abstract class OperationBase implements IOperation {
    public static final String CONTEXT_OPERATION_REPORT = "context_operation_report";
    private static Logger logger = Logger.getLogger(OperationBase.class.getName());
    private final boolean broadcastNotifications;
    private final IOperationActions operationActions;
    private final Context context;
    protected ProgressManager progressManager;
    protected ImageFileInfo imageFileInfo;
    private boolean cancelled;
    protected OperationReport operationReport;

    public OperationBase(IOperationActions operationActions,
            Context context,
            boolean broadcastNotifications
        )
    {
        this.operationActions = operationActions;
        this.context = context;
        this.broadcastNotifications = broadcastNotifications;
        this.cancelled = false;
        this.operationReport = new OperationReport();
    }

    @Override
    public boolean broadcastNotifications() {
        return broadcastNotifications;
    }

    @Override
    public Context getOperationContext() {
        return context;
    }

    @Override
    public void runOperation(ProgressManager progressManager) throws Exception {
        // The check comes before begin, so an unset image file info leaves the operation actions
        // untouched.
        if (imageFileInfo == null)
            throw new IllegalStateException("imageFileInfo has not been set");

        this.progressManager = progressManager;

        try {
            operationActions.begin();
            // The flag is cleared after begin, so a cancel requested before this point is lost;
            // cancels made during doOperation stay visible.
            this.cancelled = false;

            doOperation();

            // end runs only when doOperation returns normally. cleanup in the finally runs either
            // way, and any exception still propagates.
            operationActions.end();
        }
        finally {
            operationActions.cleanup();
        }
    }

    @Override
    public void cancelOperation() {
        cancelled = true;
        logger.finest("Cancelled set to true");
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void setImageFileInfo(ImageFileInfo imageFileInfo) {
        this.imageFileInfo = imageFileInfo;
    }

    @Override
    public String getBroadcastAction() {
        // The base version throws unconditionally; OperationRunner uses its own fixed action
        // string instead of calling this.
        throw new IllegalStateException("Should not call if BraodcastNotifications is false");
    }

    @Override
    public OperationReport getOperationReport() {
        return operationReport; 
    }
    /*
        Implement this method with the operation work that needs to be done
     */
    protected abstract void doOperation() throws Exception;

}
