/*
 * Runs a location action in the background by wrapping it as the single operation of an
 * OperationAsyncTask. The completion handler is attached in the constructor, so it is in place
 * before run starts the task. When the task finishes, its result status is translated into exactly
 * one call on the caller's completion listener.
 */
package com.belvirix.backup.location;

import com.belvirix.backup.engine.ActionOperation;
import com.belvirix.backup.engine.IOperation;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.util.Action;

/**
 * <p>
 * Executes a synchronous {@link OperationLocationAction} and return an async {@link OperationAsyncTask}.
 * </p><p>
 * The {@link IOperationLocation} can be cancelled and {@link OperationAsyncTask} status can be polled.
 * </p>
 *
 */
public class OperationLocationAsyncHelper {

	private final OperationLocationAction operationLocationAction;
	private final IOperationLocation location;
	OperationAsyncTask operationAsyncTask;

	protected OperationLocationAsyncHelper(OperationLocationAction operationLocationAction, IOperationLocation location, IOperationLocationComplete locationComplete) {
		this.operationLocationAction = operationLocationAction;
		this.location = location;
		
		operationAsyncTask = new OperationAsyncTask();
		// The wrapper is registered here so that whatever result the task reports reaches
		// locationComplete.
		operationAsyncTask.setOnPostExecute(new OperationCompleteEventWrapper(locationComplete));

	}

	public static OperationLocationAsyncHelper create(OperationLocationAction operationLocationAction, IOperationLocation location, IOperationLocationComplete locationComplete) {
		return new OperationLocationAsyncHelper(operationLocationAction, location, locationComplete);
	}

	public void run() {
		// A one-element array because the task executes a list of operations; this helper always
		// submits exactly one.
		IOperation[] operations = new IOperation[1];
		operations[0] = new ActionOperation(new Action() {
			@Override
			public void execute() throws Exception {
				operationLocationAction.execute(location);
			}
		}, null);

		operationAsyncTask.execute(operations);
	}

	private final class OperationCompleteEventWrapper implements OperationCompleteEvent {

		private static final long serialVersionUID = 7850344740033251392L;
		private final IOperationLocationComplete locationComplete;

		public OperationCompleteEventWrapper(IOperationLocationComplete locationComplete) {
			this.locationComplete = locationComplete;
		}

		@Override
		public void handle(OperationResult arg) {
			// Success maps to complete, Failed passes the result's exception to failed, and
			// Cancelled maps to cancelled; any other status throws rather than leaving the
			// listener without a callback.
			switch (arg.getStatus()) {
				case Success:
					locationComplete.complete();
					break;
				case Failed:
					locationComplete.failed(arg.getException());
					break;
				case Cancelled:
					locationComplete.cancelled();
					break;
				default:
					throw new IllegalStateException("Unhandled operation result status " + arg.getStatus());
			}
		}

	}
	
	public OperationAsyncTask getOperationAsyncTask() {
		return operationAsyncTask;
	}

}
