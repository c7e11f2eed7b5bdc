/*
 * Adapts a plain Action to the IOperation interface so it can run where operations are expected;
 * runOperation just executes the action and ignores the progress manager. It cannot be cancelled,
 * sends no broadcasts and has no report, and the two methods that throw mark these features as
 * unsupported.
 */
package com.belvirix.backup.engine;

import android.content.Context;

import com.belvirix.backup.engine.report.OperationReport;
import com.belvirix.util.Action;

public class ActionOperation implements IOperation {
	private final Action action;
	private final Context context;
	
	public ActionOperation(Action action, Context context) {
		this.action = action;
		this.context = context;
	}

	@Override
	public void cancelOperation() {
		throw new IllegalStateException("Cancel not supported on simple operation");
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void runOperation(ProgressManager progressManager) throws Exception {
		action.execute();
	}

	@Override
	public Context getOperationContext() {
		return context;
	}

	@Override
	public boolean broadcastNotifications() {
		return false;
	}

	@Override
	public String getBroadcastAction() {
		// Callers must check broadcastNotifications first, which here always returns false.
		throw new IllegalStateException("Should not call if BroadcastNotifications is false");
	}

	@Override
	public OperationReport getOperationReport() {
		return null;
	}
}
