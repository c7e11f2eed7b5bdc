package com.belvirix.backup.audit;

import android.content.Context;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.operationcontext.OperationType;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Passes each audit event to the log and analytics sinks. A sink that throws is logged and does not
 * stop the others or the operation being audited.
 */
public class OperationAuditManager implements IOperationAuditManager
{
	private static Logger logger = Logger.getLogger(OperationAuditManager.class.getName());

	private final Context context;
	private final List<IAuditOperation> auditOperations;

	@Inject
	public OperationAuditManager(Context context, LogAuditOperation logAuditOperation, AnalyticsAuditOperation analyticsAuditOperation)
	{
		this.context = context;
		this.auditOperations = Arrays.<IAuditOperation>asList(logAuditOperation, analyticsAuditOperation);
	}

	@Override
	public void beginSession()
	{
		for (IAuditOperation auditOperation : auditOperations)
			auditOperation.begin(context);
	}

	@Override
	public void endSession()
	{
		for (IAuditOperation auditOperation : auditOperations)
			auditOperation.end(context);
	}

	@Override
	public void operationStarted(OperationType operationType, ImageFileInfo imageFileInfo, IOperationLocation location, Index index)
	{
		for (IAuditOperation auditOperation : auditOperations)
		{
			try
			{
				auditOperation.operationStarted(context, location, operationType, imageFileInfo, index);
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Unable to audit start of operation", e);
			}
		}
	}

	@Override
	public void backupSuccess(long size)
	{
		success(OperationType.Backup, size);
	}

	@Override
	public void backupFailed()
	{
		failed(OperationType.Backup);
	}

	@Override
	public void restoreSuccess()
	{
		success(OperationType.Restore, 0);
	}

	@Override
	public void restoreFailed()
	{
		failed(OperationType.Restore);
	}

	@Override
	public void scheduleDetails(IScheduleManager scheduleManager)
	{
		for (IAuditOperation auditOperation : auditOperations)
			auditOperation.scheduleDetails(scheduleManager);
	}

	@Override
	public void screenSize(WindowManager windowManager)
	{
		for (IAuditOperation auditOperation : auditOperations)
			auditOperation.screenSize(windowManager);
	}

	private void success(OperationType operationType, long size)
	{
		for (IAuditOperation auditOperation : auditOperations)
		{
			try
			{
				auditOperation.operationSuccess(context, operationType, size);
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Unable to audit success of operation", e);
			}
		}
	}

	private void failed(OperationType operationType)
	{
		for (IAuditOperation auditOperation : auditOperations)
		{
			try
			{
				auditOperation.operationFailed(context, operationType);
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Unable to audit failure of operation", e);
			}
		}
	}
}
