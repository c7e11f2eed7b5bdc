package com.belvirix.backup.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belvirix.android.intents.SpriteBackupIntent;
import com.belvirix.backup.layout.SpriteBackup;

/**
 * Handles intents from other applications.
 */
public class BackupIntentReceiver extends BroadcastReceiver
{
	private static final Class<SpriteBackup> REMOTE_TARGET = SpriteBackup.class;

	private static final boolean DISABLE_REMOTE_COMMANDS = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)                    ||
			intent.getAction().equals("com.belvirix.schedule.BackupScheduleReceiver") ||
			intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")          ||
			intent.getAction().equals("com.belvirix.intent.action.ONLINE_WAKEUP"))
		{
			// No response here.
		}
		else if (intent.getAction().equals(SpriteBackupIntent.ACTION_BACKUP)           |
				 intent.getAction().equals(SpriteBackupIntent.ACTION_RESTORE))
		{
			Log.d("Sprite", "Remote command received");
			
			try
			{	
				// Check version.
				Integer version = BackupIntentReader.getVersion(intent);
				
				// Remote triggered intents must be versioned.
				if (version == null)
				{
					Log.e("Sprite", "Unversioned intents are not supported. Please use an intent format v1 or greater.");
					throw new IllegalArgumentException("Version could not be determined");
				}
				
				// Determine whether to proceed with the operation.
				if (proceedWithAction(context, intent))
				{
					Log.d("Sprite", "Clear to proceed with remote operation");
					
					// See what we got
					Log.d("Sprite", "BackupIntentReceiver.onReceive() scheme: " + intent.getScheme() + " action: " + intent.getAction() + " flags: " + intent.getFlags());
					
					// If we've gotten this far, the command is ready to go, so lets start it over in the main application package
					if (version > 0)
					{
						launchMainApplication(context, intent);
					}
					else
					{
						throw new IllegalArgumentException("Version <= 0 is invalid");
					}
				}
			}
			catch (Exception e)
			{
				Log.e("Sprite", "RemoteCommand error in BroadcastReceiver", e);
					
				// Error occured - tell the client and bail.
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_GENERAL);
			}
		}
		else if (intent.getAction().equals("com.belvirix.intent.action.DELETE"))
		{
			if (!intent.hasExtra("backup_file") || !intent.hasExtra("backup_location"))
			{
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_GENERAL);
			}
			else
			{
				launchMainApplication(context, intent);
			}
		}
		else if (intent.getAction().equals("com.belvirix.intent.action.NOTIFICATION"))
		{
			
		}
	}
	
	private void launchMainApplication(Context context, Intent intent)
	{
		intent.setData(Uri.parse("launchMode://" + BackupIntentReader.REMOTE_FLAG));
		intent.setClass(context, REMOTE_TARGET);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		SpriteBackup.acquireStaticLock(context);
        
		context.startActivity(intent);
	}
	
	/**
	 * Does heuristics on the intent  and system state to
	 * determine whether or not to allow this action to continue.
	 * @param context
	 * @param intent
	 * @return True if action is acceptible.
	 */
	private boolean proceedWithAction(Context context, Intent intent)
	{
		boolean proceed = false;
		
		try
		{
			BackupIntentValidator intentValidator = new BackupIntentValidator();
			proceed = intentValidator.isBackupIntentValid(context, intent);
		}
		catch (IllegalStateException e)
		{
			Log.e(BackupIntentReceiver.class.getName(), e.getMessage());

			if (e.getMessage().contains("Location has not been defined"))
			{
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_LOCATION_SELECTION_INVALID);
			}
			else if (e.getMessage().contains("Backup contains an empty data selection"))
			{
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_DATA_SELECTION_INVALID);
			}
			else if (e.getMessage().contains("Backup contains an invalid data selection"))
			{
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_DATA_SELECTION_INVALID);
			}
			else if (e.getMessage().contains("Selected location is not configured"))
			{
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_LOCATION_NOT_CONFIGURED);
			}
			else if (e.getMessage().contains("Selected location is not available"))
			{
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_LOCATION_NOT_AVAILABLE);
			}
			else
			{
				broadcastFailureAction(context, SpriteBackupIntent.FAILURE_GENERAL);
			}
		}
		
		return proceed;
	}
	
	/**
	 * Broadcasts notification that failure has occured.
	 * @param context
	 * @param failureCode The failure code.
	 */
	private void broadcastFailureAction(Context context, Integer failureCode)
	{
		Intent intent = new Intent("com.belvirix.intent.action.NOTIFICATION");
		intent.addCategory("com.belvirix.intent.category.COMPLETION");
		intent.putExtra("operation_result", SpriteBackupIntent.RESULT_FAILED);
		
		if (failureCode != null)
		{
			intent.putExtra("failure_code", failureCode);
		}
		
		context.sendBroadcast(intent);
	}
}
