/*
 * Declares the events one audit sink receives: a session starting and ending, an operation
 * starting, failing or succeeding with its size, and the schedule and screen details.
 */
package com.belvirix.backup.audit;

import android.content.Context;
import android.view.WindowManager;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.operationcontext.OperationType;

/**
 * One audit sink. OperationAuditManager passes every audit event to each sink.
 */
public interface IAuditOperation
{
	void begin(Context context);

	void end(Context context);

	/**
	 * The three operation methods may throw; OperationAuditManager catches and logs whatever each
	 * sink throws from them.
	 */
	void operationStarted(Context context, IOperationLocation location, OperationType operationType, ImageFileInfo imageFileInfo, Index index) throws Exception;

	void operationFailed(Context context, OperationType operationType) throws Exception;

	void operationSuccess(Context context, OperationType operationType, long opSize) throws Exception;

	void scheduleDetails(IScheduleManager schedule);

	void screenSize(WindowManager windowsManager);
}
