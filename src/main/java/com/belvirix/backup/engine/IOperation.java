package com.belvirix.backup.engine;

import android.content.Context;

import com.belvirix.backup.engine.report.OperationReport;

/**
 * Represents a long running operation. To run the operation you should
 * create an OperationRunner for it and call run on that
 */
public interface IOperation {

    /**
     * Whether to broadcast operation status notifications via Intents
     */
    boolean broadcastNotifications();

    /**
     * If broadcastNotifications is true this will return the broadcast action string
     */
    String getBroadcastAction();

    /**
     * @return The Context used to send the operation's broadcasts
     */
    Context getOperationContext();

    /**
     * Perform actual operation work.
     * @throws Exception
     */
    void runOperation(ProgressManager progressManager) throws Exception;

    /**
     * Set the cancelled flag so the operation can be cancelled during runOperation
     */
    void cancelOperation();

    /**
     * Check if operation has been cancelled
     * @return if cancelled this method returns true
     */
    boolean isCancelled();

    /**
     * Get the report of this operation
     */
    OperationReport getOperationReport();
}
