/*
 * Gives access to home screen views for the normal-screen layout, with the same behaviour as the
 * large-screen version. The three home actions are LinearLayout views found by id, the footer
 * fills two latest-backup fields and the next scheduled backup, and backup() opens
 * LocationSelectionActivity. Every lookup needs the activity's content view to be set already.
 */
package com.belvirix.backup.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.backup.layout.LocationSelectionActivity;
import com.belvirix.backup.layout.StatusFooter;
import com.belvirix.backup.location.OperationLocationException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HomeActivityNormalScreen implements IHomeActivityViewFactory {

	private static Logger logger = Logger.getLogger(HomeActivityNormalScreen.class.getName());
	private Activity activity;

	public HomeActivityNormalScreen(Activity homeActivity) {
		this.activity = homeActivity;
	}

	@Override
	public View getBackupButton() {
		// The cast throws ClassCastException if the layout's view with this id is not a
		// LinearLayout.
		return (LinearLayout) activity.findViewById(R.id.home_backup);
	}

	@Override
	public View getRestoreButton() {
		return (LinearLayout) activity.findViewById(R.id.home_restore);
	}

	@Override
	public View getScheduleButton() {
		return (LinearLayout) activity.findViewById(R.id.home_schedule);
	}

	@Override
	public void refreshFooter(StatusFooter statusFooter) {
		TextView lastBackup1 = (TextView) activity.findViewById(R.id.home_last_backup_1);
		TextView lastBackup2 = (TextView) activity.findViewById(R.id.home_last_backup_2);
		try {
			// If this call throws OperationLocationException, the next-scheduled field below is
			// never filled and both last-backup fields read Error.
			statusFooter.getLatestBackups(activity, lastBackup1, lastBackup2);
			TextView nextScheduledBackup = (TextView) activity.findViewById(R.id.home_next_scheduled_backup);
			statusFooter.getNextScheduledBackup(activity, nextScheduledBackup);
		}
		catch (OperationLocationException ole) {
			logger.log(Level.WARNING, "Unable to determine latest backups", ole);
			lastBackup1.setText("Error");
			lastBackup2.setText("Error");
		}
	}

	@Override
	public void backup() {
		activity.startActivity(new Intent(activity.getApplicationContext(), LocationSelectionActivity.class));
	}

}
