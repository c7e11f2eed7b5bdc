/*
 * Gives access to home screen views for the small-screen layout. Here the three home actions are
 * Button views, and the footer holds a single latest-backup field. backup() opens
 * LocationSelectionActivity, as the larger layouts do. Lookups go through the wrapped activity, so
 * its content view must already be set.
 */
package com.belvirix.backup.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.backup.layout.LocationSelectionActivity;
import com.belvirix.backup.layout.StatusFooter;
import com.belvirix.backup.location.OperationLocationException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HomeActivitySmallScreen implements IHomeActivityViewFactory {

	private static Logger logger = Logger.getLogger(HomeActivitySmallScreen.class.getName());
	private Activity activity;

	public HomeActivitySmallScreen(Activity homeActivity) {
		this.activity = homeActivity;
	}

	@Override
	public View getBackupButton() {
		// The cast throws ClassCastException if the layout's view with this id is not a Button.
		return (Button) activity.findViewById(R.id.home_backup);
	}

	@Override
	public View getRestoreButton() {
		return (Button) activity.findViewById(R.id.home_restore);
	}

	@Override
	public View getScheduleButton() {
		return (Button) activity.findViewById(R.id.home_schedule);
	}

	@Override
	public void refreshFooter(StatusFooter statusFooter) {
		TextView lastBackup1 = (TextView) activity.findViewById(R.id.home_last_backup_1);
		try {
			// Null is passed for the second field because this layout has only one. Unlike the
			// larger layouts, no next scheduled backup is shown, and on failure only this one
			// field reads Error.
			statusFooter.getLatestBackups(activity, lastBackup1, null);
		}
		catch (OperationLocationException ole) {
			logger.log(Level.WARNING, "Unable to determine latest backups", ole);
			lastBackup1.setText("Error");
		}
	}

	@Override
	public void backup() {
		activity.startActivity(new Intent(activity.getApplicationContext(), LocationSelectionActivity.class));
	}

}
