package com.belvirix.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvirix.backup.intents.BackupIntentReader;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.guice.AsyncContainerLoader;
import com.belvirix.guice.GuiceApplication;

import java.util.logging.Logger;

/**
 * After boot, arms the alarm of the saved schedule again (alarms do not survive a reboot). When
 * that alarm goes off, takes the static wake lock and starts the scheduled backup in SpriteBackup.
 */
public class OnBootReceiver extends BroadcastReceiver {
	private static Logger logger = Logger.getLogger(OnBootReceiver.class.getName());

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			IScheduleManager scheduleManager = getLoader(context).getInjector().getInstance(IScheduleManager.class);

			if (scheduleManager.isEnabled()) {
				logger.info("Boot completed, re-arming the schedule");
				scheduleManager.reschedule();
			}
		} else if (BackupIntentScheduleRunner.ACTION_SCHEDULE.equals(intent.getAction())) {
			logger.info("Schedule alarm received, starting scheduled backup");

			Intent launch = new Intent(context, SpriteBackup.class);
			launch.setData(Uri.parse(SpriteBackup.LAUNCHMODE + "://" + BackupIntentReader.SCHEDULED_FLAG));
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			SpriteBackup.acquireStaticLock(context);

			context.startActivity(launch);
		}
	}

	/**
	 * The container is built here if no screen has built it yet.
	 */
	private AsyncContainerLoader getLoader(Context context) {
		AsyncContainerLoader loader = ((GuiceApplication) context.getApplicationContext()).getContainerLoader();
		if (!loader.isLoaded() && !loader.isLoading()) {
			loader.beginLoadContainer(null, null);
		}
		return loader;
	}
}
