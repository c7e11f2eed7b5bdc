/*
 * Fans out audit events to a fixed pair of sinks, always passing the context it was built with.
 * Operation events also open and close a record in the operation log, each time through a new,
 * short-lived LogHelper. operationStarted opens the record, and success or failure ends whichever
 * operation the log reports as current, so the outcome methods pair with an earlier
 * operationStarted. Each sink call for an operation event, and each operation log access, sits in
 * its own try block. A failing step is logged as a warning and the next one still runs.
 */
package com.belvirix.backup.audit;

import android.content.Context;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.logs.LogHelper;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.operationcontext.OperationType;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Passes each audit event to the log and analytics sinks, and records each operation in the
 * operation log (logs.db) that the last-backup provider reads. A sink that throws is logged and
 * does not stop the others or the operation being audited.
 */
public class OperationAuditManager implements IOperationAuditManager
{
	private static Logger logger = Logger.getLogger(OperationAuditManager.class.getName());

	private final Context context;
	/**
	 * Fixed in size and order and set once in the constructor; every fan-out loop visits the log
	 * sink before the analytics sink.
	 */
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

		try
		{
			LogHelper logHelper = new LogHelper(context);
			// Restore and RemoteRestore are logged as RESTORE; every other type, for example
			// ScheduledBackup, is logged as BACKUP. The record is keyed by the image file's
			// location id.
			logHelper.startOperation(imageFileInfo.getLocationId(),
					operationType == OperationType.Restore || operationType == OperationType.RemoteRestore ? SpriteBackup.RESTORE : SpriteBackup.BACKUP);
			logHelper.close();
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Unable to log start of operation", e);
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
		// Restores report no size, so the sinks and the operation log receive 0.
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
		// The sinks are told first; the operation log record is still ended even if every sink
		// threw.
		endOperation(size, true);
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
		endOperation(Integer.MIN_VALUE, false);
	}

	/** Ends the open operation of the operation log; Integer.MIN_VALUE leaves its size unset. */
	private void endOperation(long size, boolean success)
	{
		try
		{
			LogHelper logHelper = new LogHelper(context);
			// No operation id is kept in this class, so the record ended is the one the log itself
			// reports as current.
			logHelper.endOperation(logHelper.getCurrentOperationID(), size, success);
			logHelper.close();
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Unable to log end of operation", e);
		}
	}
}
