/*
 * Kinds of operation a session can run, with NotSet as the value reset restores.
 */
package com.belvirix.operationcontext;

public enum OperationType {
	NotSet,
	Backup,
	Restore,
	ScheduledBackup,
	RemoteBackup,
	RemoteRestore
}
