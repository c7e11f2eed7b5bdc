/*
 * Declares the reporting calls the app makes: two hooks taking no arguments, sends for an
 * operation's type with its Wi-Fi flag, its index categories and its location, the schedule
 * manager, the window manager and a byte count, and named events or errors with extra strings.
 */
package com.belvirix.reporting;

import android.view.WindowManager;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.operationcontext.OperationType;

import java.util.HashMap;

public interface Analytics {
	void onStart();
	
	void onStop();
	
	void sendOperationType(OperationType type, boolean wifiOnly);
	
	void sendOperationCategories(OperationType type, Index index);
	
	void sendOperationLocation(OperationType type, OperationLocationType location);
	
	void sendScheduleDetails(IScheduleManager scheduleManager);
	
	void sendScreenSize(WindowManager windowManager);
	
	void sendFileSize(long bytes);
	
	void onEvent(String event);
	
	void onEvent(String event, HashMap<String, String> parameters);
	
	void onError(String event, String msg, String tag);
}
