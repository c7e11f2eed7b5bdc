/*
 * Maps an operation type to one of five progress objects injected by name. The same instance is
 * returned on every call for a type, so a filename or password set on it carries into later
 * operations of that type.
 */
package com.belvirix.backup.progress;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.operationcontext.OperationType;

public class OperationProgressFactory {
	private final IOperationProgress backupProgress;

	private final IOperationProgress restoreProgress;

	private final IOperationProgress scheduleBackupProgress;

	private final IOperationProgress remoteBackupProgress;

	private final IOperationProgress remoteRestoreProgress;
	
	/**
	 * Each parameter is filled from a Guice binding annotated with the matching name.
	 */
	@Inject
	public OperationProgressFactory(@Named("backupProgress")IOperationProgress backupProgress,
			@Named("restoreProgress")IOperationProgress restoreProgress,
			@Named("scheduledProgress")IOperationProgress scheduleBackupProgress,
			@Named("remoteBackupProgress")IOperationProgress remoteBackupProgress,
			@Named("remoteRestoreProgress")IOperationProgress remoteRestoreProgress) {
		
		this.backupProgress = backupProgress;
		this.restoreProgress = restoreProgress;
		this.scheduleBackupProgress = scheduleBackupProgress;
		this.remoteBackupProgress = remoteBackupProgress;
		this.remoteRestoreProgress = remoteRestoreProgress;
	}
	
	public IOperationProgress createProgress(OperationType operationType) {		
		IOperationProgress progress = null;
		
		if (operationType == OperationType.Restore) {
			progress = this.restoreProgress;
		} else if (operationType == OperationType.Backup) {
			progress = this.backupProgress;
		} else if (operationType == OperationType.ScheduledBackup) {
			progress = this.scheduleBackupProgress;
		} else if (operationType == OperationType.RemoteBackup) {
			progress = this.remoteBackupProgress;
		} else if (operationType == OperationType.RemoteRestore) {
			progress = this.remoteRestoreProgress;
		} else {
			// Any other type ends here, and so does a null type, since every equality check then
			// fails.
			throw new IllegalStateException("No IOperationProgress defined for " + operationType);
		}
		
		return progress;
	}
}
