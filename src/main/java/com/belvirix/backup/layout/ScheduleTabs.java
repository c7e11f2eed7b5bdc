/*
 * Builds the scheduled-backup screen as three tabs (data, location and schedule), each hosting its
 * own activity, and routes the options menu through a shared menu builder. Failures while building
 * the tabs or handling the menu are logged at SEVERE and reported through DisplayUnexpectedError
 * instead of propagating.
 */
package com.belvirix.backup.layout;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.belvirix.backup.R;
import com.belvirix.diagnostics.DisplayUnexpectedError;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduleTabs extends TabActivity {
	private static Logger logger = Logger
			.getLogger(ScheduleTabs.class.getName());

	private static String DATA = "data";
	private static String LOCATION = "location";
	private static String SCHEDULE = "schedule";

	private menu menuBuilder = new menu();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabs = getTabHost();

		try {
			// Configure Data Tab
			TabHost.TabSpec dataTabSpec = tabs.newTabSpec(DATA);
			// All three tabs pass Type 3, the value OperationLocations maps to the
			// scheduled-backup-location preference.
			dataTabSpec.setContent(new Intent(this, BackupCategoryList.class).putExtra("Type", 3));
			dataTabSpec.setIndicator(getResources().getString(
							R.string.backup_data_tab), getResources()
							.getDrawable(R.drawable.data_tab));
			tabs.addTab(dataTabSpec);

			// Configure Location Tab
			TabHost.TabSpec locationTabSpec = tabs.newTabSpec(LOCATION);
			locationTabSpec.setContent(new Intent(this, BackupLocation.class).putExtra("Type", 3));
			locationTabSpec.setIndicator(getResources().getString(
					R.string.backup_location_tab), getResources().getDrawable(
					R.drawable.location_tab));
			tabs.addTab(locationTabSpec);

			// Configure Schedule Tab
			TabHost.TabSpec scheduleTabSpec = tabs.newTabSpec(SCHEDULE);
			scheduleTabSpec.setContent(new Intent(this, ScheduleTime.class).putExtra("Type", 3));
			scheduleTabSpec.setIndicator(getResources().getString(
					R.string.backup_schedule_tab), getResources().getDrawable(
					R.drawable.schedule_tab));
			tabs.addTab(scheduleTabSpec);

			// Index 0 is the data tab, the first one added, so the screen opens on it.
			tabs.setCurrentTab(0);

		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Error during tab creation", e);
			new DisplayUnexpectedError(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stays false if building the menu throws, and a false return tells Android not to show
		// the menu.
		boolean result = false;
		try {
			result = menuBuilder.setUpScheduleMenu(getResources(), menu);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error during menu creation", e);
			new DisplayUnexpectedError(this);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Item id 8 closes the screen here; every other id goes to the menu builder.
		case 8:
			finish(); // close this activity
			break;
		default:
			try {
				menuBuilder.menuItemSelected(this, item);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error during menu creation", e);
				new DisplayUnexpectedError(this);
			}
		}
		// Returns true whatever the id or outcome, marking the selection as consumed even after an
		// error.
		return true;
	}

}
