/*
 * Forwards backup and restore lifecycle events to an injected Analytics reporter as one
 * IAuditOperation implementation. begin and end bracket a session with onStart and onStop,
 * operationStarted reports the categories, location type and password encryption of the operation,
 * and operationSuccess adds the size only for backups; failures report nothing.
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
import com.belvirix.reporting.Analytics;

public class AnalyticsAuditOperation implements IAuditOperation
{
	Analytics analytics;

	@Inject
	public AnalyticsAuditOperation(Analytics analytics)
	{
		this.analytics = analytics;
	}

	@Override
	public void begin(Context context)
	{
		analytics.onStart();
	}

	@Override
	public void end(Context context)
	{
		analytics.onStop();
	}

	@Override
	public void operationStarted(Context context, IOperationLocation location, OperationType operationType, ImageFileInfo imageFileInfo, Index index) throws Exception
	{
		// Three separate events are sent for one start, each tagged with the operation type so
		// they can be grouped; location and imageFileInfo must be non-null or the call throws.
		analytics.sendOperationCategories(operationType, index);
		analytics.sendOperationLocation(operationType, location.getType());
		analytics.sendOperationType(operationType, imageFileInfo.isEncryptedWithPassword());
	}

	@Override
	public void operationFailed(Context context, OperationType operationType) throws Exception
	{
	}

	@Override
	public void operationSuccess(Context context, OperationType operationType, long opSize) throws Exception
	{
		// Restores succeed without any analytics event; only a Backup reports opSize.
		if (operationType == OperationType.Backup) analytics.sendFileSize(opSize);
	}

	@Override
	public void scheduleDetails(IScheduleManager schedule)
	{
		analytics.sendScheduleDetails(schedule);

	}

	@Override
	public void screenSize(WindowManager windowsManager)
	{
		analytics.sendScreenSize(windowsManager);
	}
}
