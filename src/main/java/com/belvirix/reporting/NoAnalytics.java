/*
 * Every method has an empty body and reads none of its arguments, so any call, even with null
 * arguments, returns at once with no effect.
 */
package com.belvirix.reporting;

import android.view.WindowManager;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.operationcontext.OperationType;

import java.util.HashMap;

/**
 * Analytics for builds that report nothing: every call does nothing.
 */
public class NoAnalytics implements Analytics {

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void sendOperationType(OperationType type, boolean wifiOnly) {
	}

	/**
	 * index is never read, so no selection is built or walked.
	 */
	@Override
	public void sendOperationCategories(OperationType type, Index index) {
	}

	@Override
	public void sendOperationLocation(OperationType type, OperationLocationType location) {
	}

	@Override
	public void sendScheduleDetails(IScheduleManager scheduleManager) {
	}

	@Override
	public void sendScreenSize(WindowManager windowManager) {
	}

	@Override
	public void sendFileSize(long bytes) {
	}

	@Override
	public void onEvent(String event) {
	}

	@Override
	public void onEvent(String event, HashMap<String, String> parameters) {
	}

	@Override
	public void onError(String event, String msg, String tag) {
	}
}
