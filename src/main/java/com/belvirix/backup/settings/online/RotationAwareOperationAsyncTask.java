package com.belvirix.backup.settings.online;

import android.app.Activity;

import com.belvirix.backup.engine.OperationAsyncTask;

/**
 * OperationAsyncTask that keeps the activity it reports to; after a screen rotation the new
 * activity attaches itself, so dialogs are shown on the activity that is on screen.
 */
public class RotationAwareOperationAsyncTask extends OperationAsyncTask {
	private Activity activity;

	public RotationAwareOperationAsyncTask(Activity activity) {
		this.activity = activity;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
