package com.belvirix.backup.audit;

import android.view.WindowManager;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.operationcontext.OperationType;

/**
 * Records what the user does with backups and restores: a session per screen, the start of an
 * operation and how it ended, schedule details and the screen size.
 */
public interface IOperationAuditManager
{
	void beginSession();

	void endSession();

	void operationStarted(OperationType operationType, ImageFileInfo imageFileInfo, IOperationLocation location, Index index);

	void backupSuccess(long size);

	void backupFailed();

	void restoreSuccess();

	void restoreFailed();

	void scheduleDetails(IScheduleManager scheduleManager);

	void screenSize(WindowManager windowManager);
}
