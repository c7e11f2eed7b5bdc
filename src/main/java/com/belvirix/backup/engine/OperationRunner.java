/*
 * Runs one IOperation and turns its outcome into an OperationResult, sending Android broadcasts
 * for begin, completion and progress. The runner creates the ProgressManager the operation reports
 * through, and progress events come back to onProgressUpdate. That method forwards them to an
 * optional listener and broadcasts a percentage. The context and broadcast flag are read once from
 * the operation in the constructor.
 */
package com.belvirix.backup.engine;

import android.content.Context;
import android.content.Intent;
import com.belvirix.android.intents.SpriteBackupIntent;

import java.util.logging.Logger;

public class OperationRunner {
    private final Logger logger = Logger.getLogger(OperationRunner.class.getName());

    private final ProgressManager progressManager;
    private final IOperation operation;

    private boolean broadcastNotifications = false;
    /**
     * Last percentage broadcast. It starts at 0, so a 0% update is never sent.
     */
    private int lastUpdateValue = 0;

    private Context context;

    // Operation Event References
    private OperationProgressEvent progressEvent;

    public OperationRunner(IOperation operation) {

        this.operation = operation;
        this.progressManager = new ProgressManager(this);
        this.context = operation.getOperationContext();

        this.broadcastNotifications = operation.broadcastNotifications();
    }

    public OperationResult run() {
        OperationResult operationResult;

        try {
            broadcastBeginAction();
            operation.runOperation(progressManager);
            // An operation that returns normally after being cancelled is reported as Cancelled.
            if (operation.isCancelled()) {
                broadcastCompleteAction(SpriteBackupIntent.RESULT_CANCELLED, null);
                operationResult = new OperationResult(OperationResult.Status.Cancelled, null);
            }
            else {
                broadcastCompleteAction(SpriteBackupIntent.RESULT_COMPLETE, null);
                operationResult = new OperationResult(OperationResult.Status.Success, null);
            }
        }
        catch (Exception exception) {
            // Out of space is detected by searching the exception's toString, which holds the
            // class name and message, for the system's text; any other text counts as a general
            // failure.
            if (exception.toString().indexOf("No space left on device") >= 0) {
                broadcastCompleteAction(SpriteBackupIntent.RESULT_FAILED, SpriteBackupIntent.FAILURE_OUT_OF_SPACE);
            }
            else {
                broadcastCompleteAction(SpriteBackupIntent.RESULT_FAILED, SpriteBackupIntent.FAILURE_GENERAL);
            }
            operationResult = new OperationResult(OperationResult.Status.Failed, exception);
        }
        catch (Error error) {
            broadcastCompleteAction(SpriteBackupIntent.RESULT_FAILED, SpriteBackupIntent.FAILURE_GENERAL);
            operationResult = new OperationResult(OperationResult.Status.Failed, error);
        }
        catch (Throwable throwable) {
            broadcastCompleteAction(SpriteBackupIntent.RESULT_FAILED, SpriteBackupIntent.FAILURE_GENERAL);
            operationResult = new OperationResult(OperationResult.Status.Failed, throwable);
        }

        return operationResult;
    }

    public void onProgressUpdate(OperationProgressEventArgs e) {

        if (e.getType() == OperationProgressEventArgs.EventType.CategoryChange)
            logger.finest("Sending category progress for " + e.getCategory().toString());

        if (progressEvent != null) {
            progressEvent.handle(e);
        }

        // Only Progress events with a nonzero total are broadcast, which keeps broadcastProgress
        // from dividing by zero.
        if (e.getType() == OperationProgressEventArgs.EventType.Progress &&
            e.getTotalItems() != 0) {
            broadcastProgress(e.getCurrentItem(), e.getTotalItems());

        }
    }

    public void setOnProgressUpdate(OperationProgressEvent event) {
        progressEvent = event;
    }

    /**
     * Computes an integer percentage with long math, capped at 100: 37 of 120 gives 3700/120 = 30.
     * An intent goes out only when the value changes, so many steps within one percent send a
     * single broadcast. This path does not check broadcastNotifications.
     */
    private void broadcastProgress(long currentItem, long totalItems) {
        int progress = (int)((currentItem * 100) / totalItems);

        if (progress > 100)
            progress = 100;

        if (progress != lastUpdateValue) {
            this.lastUpdateValue = progress;
            Intent intent = new Intent(SpriteBackupIntent.ACTION_NOTIFICATION);
            intent.addCategory(SpriteBackupIntent.CATEGORY_PROGRESSS);
            intent.putExtra(SpriteBackupIntent.EXTRA_OPERATION_PROGRESS, progress);
            context.sendBroadcast(intent);
        }
    }

    private void broadcastBeginAction() {
        broadcastAction(SpriteBackupIntent.CATEGORY_BEGIN, null, null);
    }

    private void broadcastCompleteAction(int operationResult, Integer failureCode) {
       broadcastAction(SpriteBackupIntent.CATEGORY_COMPLETION, operationResult, failureCode);
    }

    /**
     * Begin and completion broadcasts go out only when the operation asked for notifications. The
     * result and failure code extras are added only when given, so begin carries neither.
     */
    private void broadcastAction(String category, Integer operationResult, Integer failureCode) {
        if (broadcastNotifications) {
            Intent intent = new Intent(SpriteBackupIntent.ACTION_NOTIFICATION);
            intent.addCategory(category);

            if (operationResult != null)
                intent.putExtra(SpriteBackupIntent.EXTRA_OPERATION_RESULT, operationResult);

            if (failureCode!= null)
                intent.putExtra(SpriteBackupIntent.EXTRA_FAILURE_CODE, failureCode);

            context.sendBroadcast(intent);
        }
    }
}
