package com.belvirix.backup.engine;

/**
 * Called on the UI thread with the result when an operation has finished.
 */
public interface OperationCompleteEvent {
	void handle(OperationResult args);
}
