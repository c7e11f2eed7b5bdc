package com.belvirix.backup.updatenotification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Provides functions to record when the last update was performed.
 * 
 *
 */
public class UpdateManager {

	private Context context;
	private long lastCheckDate = 0;
	private long launchCount = 0;
	private static final int UPDATE_INTERVAL_IN_DAYS = 7;
	private static final int LAUNCH_COUNT_MAX = 20;

	public UpdateManager(Context context)
	{
		this.context=context;
		incrementLauchCount();
	}

	/** Determines if an update check is required.
	 * 
	 * @return True if an update check should be performed.
	 */
	public boolean isCheckRequired()
	{
		Date now = new Date();
		getLastUpdateTime();

		long updateGap = now.getTime() - lastCheckDate;

		return ((updateGap > TimeUnit.DAYS.toMillis(UPDATE_INTERVAL_IN_DAYS)) ||
				launchCount >= LAUNCH_COUNT_MAX);
	}

	private void setLastUpdateData() 
	{
		//persist the update date
		SharedPreferences preference = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		editor.putLong("last_update_time", lastCheckDate);
		editor.putLong("lauch_count", launchCount);
		editor.commit();
	}

	private void incrementLauchCount()
	{
		SharedPreferences preferences;
		preferences = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
		launchCount = preferences.getLong("lauch_count", 0);
		launchCount = launchCount + 1;

		preferences = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lauch_count", launchCount);
		editor.commit();
	}
	
	private void getLastUpdateTime()
	{
		//Get the current update preference.
		SharedPreferences preference = context.getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
		lastCheckDate = preference.getLong("last_update_time", 0);
		launchCount = preference.getLong("lauch_count", 0);
	}

	/** Starts a check for updates in the background; the handler is called with the result.
	 */
	public void checkNow(Context context,UpdateCompleteEvent eventHandler)
	{
		//Perform the update check in a background thread and handle the event
		UpdateAsyncTask asyncTask = new UpdateAsyncTask();
		//Determine the action to perform when complete.
		asyncTask.setOnPostExecute(eventHandler);


		UpdateParameters parms = new UpdateParameters(
				context,
				new UpdateHelper(),
				new UpdateQueryBuilder(context));

		asyncTask.execute(parms);
	}

	/** Records the current time as the last update check and resets the launch count.
	 */
	public void recordCheckTime()
	{
		//set the last checked time;
		Date now = new Date();
		lastCheckDate = now.getTime();

		//reset the launch count;
		launchCount = 0;

		//persist the update date
		setLastUpdateData();
	}


}
