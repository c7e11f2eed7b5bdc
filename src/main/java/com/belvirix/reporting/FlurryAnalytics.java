/*
 * Each send method turns its arguments into a HashMap of string parameters and passes it to
 * onEvent(String, HashMap), which writes the event name and the map to the java.util.logging
 * logger. onStart and onStop log the context's class name, and onError logs at warning level.
 * Nothing is buffered, and no state is kept beyond the injected context.
 */
package com.belvirix.reporting;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.backup.scheduling.ISchedule;
import com.belvirix.operationcontext.OperationType;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Analytics for the play store build. No analytics service is contacted: each report is written to
 * the log as an event name with its parameters.
 */
public class FlurryAnalytics implements Analytics {
	private static final Logger logger = Logger.getLogger(FlurryAnalytics.class.getName());

	/**
	 * Read only for its class's simple name in the session log lines.
	 */
	private final Context context;

	/**
	 * The context names the session in onStart and onStop.
	 */
	@Inject
	public FlurryAnalytics(Context context) {
		this.context = context;
	}

	@Override
	public void onStart() {
		logger.info("Analytics session started: " + context.getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		logger.info("Analytics session ended: " + context.getClass().getSimpleName());
	}

	@Override
	public void sendOperationType(OperationType type, boolean wifiOnly) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// type.name() gives the enum constant's name, so renaming a constant changes the logged
		// value.
		parameters.put("type", type.name());
		parameters.put("wifiOnly", Boolean.toString(wifiOnly));
		onEvent("OperationType", parameters);
	}

	/**
	 * One parameter per category of the index, saying whether it is selected.
	 */
	@Override
	public void sendOperationCategories(OperationType type, Index index) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Keys and values pass through String.valueOf, so a null becomes "null". An empty
		// selection still logs the event, with an empty map.
		for (Map.Entry<?, Boolean> selection : index.getSelection().entrySet()) {
			parameters.put(String.valueOf(selection.getKey()), String.valueOf(selection.getValue()));
		}
		// The event name is the type's name with a suffix, so a type named X gives "XCategories".
		onEvent(type.name() + "Categories", parameters);
	}

	@Override
	public void sendOperationLocation(OperationType type, OperationLocationType location) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("location", location.name());
		onEvent(type.name() + "Location", parameters);
	}

	/**
	 * Whether scheduling is on and, when a schedule is set, its type and time.
	 */
	@Override
	public void sendScheduleDetails(IScheduleManager scheduleManager) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("enabled", Boolean.toString(scheduleManager.isEnabled()));
		ISchedule schedule = scheduleManager.getCurrentSchedule();
		// Without a current schedule only "enabled" is sent.
		if (schedule != null) {
			parameters.put("scheduleType", String.valueOf(schedule.getScheduleType()));
			parameters.put("hour", Integer.toString(schedule.getHour()));
			parameters.put("minute", Integer.toString(schedule.getMinute()));
		}
		onEvent("ScheduleDetails", parameters);
	}

	/**
	 * Width and height in pixels.
	 */
	@Override
	public void sendScreenSize(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the metrics object in place; a 720 by 1280 display gives "720x1280".
		windowManager.getDefaultDisplay().getMetrics(metrics);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("size", metrics.widthPixels + "x" + metrics.heightPixels);
		onEvent("ScreenSize", parameters);
	}

	@Override
	public void sendFileSize(long bytes) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("bytes", Long.toString(bytes));
		onEvent("FileSize", parameters);
	}

	@Override
	public void onEvent(String event) {
		logger.info("Analytics event " + event);
	}

	@Override
	public void onEvent(String event, HashMap<String, String> parameters) {
		// The map prints as {key=value, ...}, and HashMap order is not fixed, so the order of
		// parameters in the log can vary.
		logger.info("Analytics event " + event + " " + parameters);
	}

	@Override
	public void onError(String event, String msg, String tag) {
		// Logged at WARNING so that errors stand apart from events, which are logged at INFO.
		logger.warning("Analytics error " + event + " [" + tag + "]: " + msg);
	}
}
