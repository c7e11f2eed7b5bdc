/*
 * Waits for a broadcast asking for sign-in, takes the sign-in Intent carried in its extra, and
 * launches it from the held activity so that this activity gets the outcome under the stored
 * request code. The activity and request code are fixed at construction and used on each matching
 * broadcast.
 */
package com.belvirix.backup.settings.online;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Logger;

public class GoogleDriveAuthReceiver extends BroadcastReceiver
{
	private static final Logger logger = Logger.getLogger(GoogleDriveAuthReceiver.class.getName());
	
	private Activity activity;
	private int requestCode;
	
	public GoogleDriveAuthReceiver(Activity activity, int requestCode)
	{
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		logger.info("Received auth required intent: " + intent);

		if( "com.belvirix.backup.online.intent.action.AUTHENTICATION_REQUIRED_ACTION".equals(intent.getAction()) )
		{
			Intent locationIntent = (Intent)
					intent.getParcelableExtra("com.belvirix.backup.online.intent.extra.authentication_intent");
			
			int flags = locationIntent.getFlags();
			
			// Clears only the new-task bit and keeps every other flag, so NEW_TASK|CLEAR_TOP
			// becomes CLEAR_TOP. Android answers startActivityForResult with an immediate cancel
			// when the Intent asks for a new task, so this bit must be cleared first.
			flags = flags & ~Intent.FLAG_ACTIVITY_NEW_TASK;
			
			locationIntent.setFlags(flags);
			activity.startActivityForResult(locationIntent, requestCode);
		}
	}
}
