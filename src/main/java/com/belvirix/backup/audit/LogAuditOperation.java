/*
 * Writes INFO log lines for the start, failure and success of each backup or restore through
 * java.util.logging, as one IAuditOperation implementation. Session, schedule and screen callbacks
 * are left empty, so only the three operation events produce output. Every branch tests only for
 * Restore, so any other OperationType is logged with backup wording.
 */
package com.belvirix.backup.audit;

import android.content.Context;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.operationcontext.OperationType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogAuditOperation implements IAuditOperation
{
	private static Logger logger = Logger.getLogger(LogAuditOperation.class.getName());

	@Inject
	public LogAuditOperation()
	{
	}

	@Override
	public void begin(Context context)
	{
	}

	@Override
	public void end(Context context)
	{
	}

	@Override
	public void operationStarted(Context context, IOperationLocation location, OperationType operationType, ImageFileInfo imageFileInfo, Index index) throws Exception
	{
		// Restore logs reading from the image file and everything else logs writing to it; both
		// print the display name and then the location id, so imageFileInfo must be non-null.
		if (operationType == OperationType.Restore)
		{
			logger.log(Level.INFO, "Starting restore...");

			logger.log(Level.INFO, "Reading backup file at " + imageFileInfo.getDisplayName());
			logger.log(Level.INFO, "Reading backup file path " + imageFileInfo.getLocationId());
		}
		else
		{
			logger.log(Level.INFO, "Starting backup...");

			logger.log(Level.INFO, "Writing backup file to " + imageFileInfo.getDisplayName());
			logger.log(Level.INFO, "Writing backup file path " + imageFileInfo.getLocationId());
		}
	}

	@Override
	public void operationFailed(Context context, OperationType operationType) throws Exception
	{
		// Anything other than Restore, such as a backup, falls into the "Backup failed" branch.
		if (operationType == OperationType.Restore){
			logger.log(Level.INFO, "Restore failed");
		} else {
			logger.log(Level.INFO, "Backup failed");
		}
	}

	@Override
	public void operationSuccess(Context context, OperationType operationType, long opSize) throws Exception
	{
		// The opSize argument is not logged, and as in operationFailed every non-Restore type is
		// reported as a backup.
		if (operationType == OperationType.Restore){
			logger.log(Level.INFO, "Restore complete");
		} else {
			logger.log(Level.INFO, "Backup complete");
		}
	}

	@Override
	public void scheduleDetails(IScheduleManager schedule)
	{
	}

	@Override
	public void screenSize(WindowManager windowsManager)
	{
	}
}
