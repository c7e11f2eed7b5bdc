package com.belvirix.backup.engine;

/**
 * Called on the UI thread with each progress update of a running operation.
 */
public interface OperationProgressEvent {
	void handle(OperationProgressEventArgs args);
}
