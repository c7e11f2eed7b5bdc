package com.belvirix.backup.engine;

import android.os.AsyncTask;

/**
 * Runs operations off the UI thread, each through an OperationRunner, and reports their progress
 * and the result to the events set on it, on the UI thread. Operations run in the order given;
 * the first one that does not succeed ends the run with its result.
 */
public class OperationAsyncTask extends AsyncTask<IOperation, OperationProgressEventArgs, OperationResult> {

	private OperationProgressEvent onProgressUpdate;
	private OperationCompleteEvent onPostExecute;

	@Override
	protected OperationResult doInBackground(IOperation... operations) {
		OperationResult result = null;

		for (IOperation operation : operations) {
			OperationRunner runner = new OperationRunner(operation);
			runner.setOnProgressUpdate(new OperationProgressEvent() {
				@Override
				public void handle(OperationProgressEventArgs args) {
					publishProgress(args);
				}
			});

			result = runner.run();

			if (result.getStatus() != OperationResult.Status.Success)
				break;
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(OperationProgressEventArgs... progress) {
		if (onProgressUpdate != null)
			onProgressUpdate.handle(progress[0]);
	}

	@Override
	protected void onPostExecute(OperationResult result) {
		if (onPostExecute != null)
			onPostExecute.handle(result);
	}

	public void setOnProgressUpdate(OperationProgressEvent event) {
		this.onProgressUpdate = event;
	}

	public void setOnPostExecute(OperationCompleteEvent event) {
		this.onPostExecute = event;
	}
}
