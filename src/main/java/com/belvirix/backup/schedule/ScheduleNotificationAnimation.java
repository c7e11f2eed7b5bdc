/*
 * Animates the scheduled-backup progress notification: the constructor shows it with the first
 * frame, and run, meant for its own thread, swaps frames until that thread is interrupted, then
 * hides it.
 */
package com.belvirix.backup.schedule;

import android.content.Context;

import com.belvirix.backup.R;

public class ScheduleNotificationAnimation implements Runnable {
	private ScheduleNotifications notify;
	private ScheduleNotificationAnimationFrames SNAF = new ScheduleNotificationAnimationFrames();
	private int icon = SNAF.getFirstFrame();

	public ScheduleNotificationAnimation(Context context) {
		notify = new ScheduleNotifications(context);
		notify.displayNotification(true,
				icon,
				R.string.backup_schedule_in_progress_notification_bar_title,
				R.string.backup_schedule_in_progress_notification_title_message,
				R.string.backup_schedule_in_progress_notification_message);
	}

	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			icon = SNAF.getNextFrame();
			notify.displayNotification(true,
					icon,
					R.string.backup_schedule_in_progress_notification_bar_title,
					R.string.backup_schedule_in_progress_notification_title_message,
					R.string.backup_schedule_in_progress_notification_message);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Thread.sleep clears the interrupt flag when it throws, so the flag is set again
				// here; otherwise the loop would never see it and would keep running.
				Thread.currentThread().interrupt();
			}
		}
		notify.hideNotification();
	}
}
