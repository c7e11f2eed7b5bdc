package com.belvirix.backup.layout;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Index;
import com.belvirix.diagnostics.DisplayUnexpectedError;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to hold the relevant TabActivities based on whether a Backup or
 * Restore operation is being undertaken
 * 
 */
public class Operation extends TabActivity {
	/**
	 * Both the backup branch and the restore branch use these tags, so each tab keeps the same tag
	 * in both tab orders.
	 */
	final String DATA = "data";
	final String LOCATION = "location";
	final String START = "start";
	private static Logger logger = Logger.getLogger(Operation.class.getName());
	
	private Context context;

	// Index for use in the Gui
	private Index index;

	/**
	 * onCreate method for the Operation class it builds the Tab pane and makes
	 * the separate TabActivites part of it
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost.TabSpec spec;
		context = this;

		TabHost tabs = getTabHost();
		// if a backup (type 1)
		if (getIntent().getIntExtra("Type", 1) == 1) {
			spec = tabs.newTabSpec(DATA);
			// Each child screen gets its own Type extra. Tabs built here only ever pass 1 (backup)
			// or 2 (restore).
			spec.setContent(new Intent(this, BackupCategoryList.class).putExtra(
					"Type", 1));
			spec
					.setIndicator(getResources().getString(
							R.string.backup_data_tab), getResources()
							.getDrawable(R.drawable.data_tab));
			tabs.addTab(spec);

			spec = tabs.newTabSpec(LOCATION);
			spec.setContent(new Intent(this, BackupLocation.class).putExtra(
					"Type", 1));
			spec.setIndicator(getResources().getString(
					R.string.backup_location_tab), getResources().getDrawable(
					R.drawable.location_tab));
			tabs.addTab(spec);

			spec = tabs.newTabSpec(START);
			spec.setContent(new Intent(this, Progress.class).putExtra("Type",
					1));
			spec.setIndicator(getResources().getString(
					R.string.backup_start_tab), getResources().getDrawable(
					R.drawable.backup_tab));
			tabs.addTab(spec);

		} else
		// else a restore (type 2)
		{
			// Restore puts the location tab first and the data tab second, the reverse of the
			// backup order.
			spec = tabs.newTabSpec(LOCATION);
			spec.setContent(new Intent(this, RestoreLocationActivity.class)
					.putExtra("Type", 2));
			spec.setIndicator(getResources().getString(
					R.string.restore_location_tab), getResources().getDrawable(
					R.drawable.location_tab));
			tabs.addTab(spec);

			spec = tabs.newTabSpec(DATA);
			spec.setContent(new Intent(this, RestoreCategoryList.class)
					.putExtra("Type", 2));
			spec
					.setIndicator(getResources().getString(
							R.string.restore_data_tab), getResources()
							.getDrawable(R.drawable.data_tab));
			tabs.addTab(spec);

			spec = tabs.newTabSpec(START);
			spec.setContent(new Intent(this, Progress.class).putExtra("Type",
					2));
			spec.setIndicator(getResources().getString(
					R.string.restore_start_tab), getResources().getDrawable(
					R.drawable.restore_tab));
			tabs.addTab(spec);
		}
		// Opens the first tab, which is data for a backup and location for a restore.
		tabs.setCurrentTab(0);
	}

	/**
	 * The index is held on the tab host so the screens inside it can share it.
	 */
	public void setIndex(Index index) {
		this.index = index;
	}

	public Index getIndex() {
		return this.index;
	}

	menu myMenu = new menu();

	/**
	 * Creates the menu for the current class
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		try {
			result = myMenu.setUpMenu(this.getResources(), menu);
		} catch (Exception error) {
			// Log the exception and display the standard error message if
			// thrown
			logger.log(Level.SEVERE, "Error during menu creation", error);
			new DisplayUnexpectedError(context);
		}
		return result;
	}

	/**
	 * Identifies which menu item has been selected and displays the correct
	 * class
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		try {
			result = myMenu.menuItemSelected(this, item);
		} catch (Exception error) {
			// Log the exception and display the standard error if the exception
			// is caught
			logger.log(Level.SEVERE, "Error during menu selection", error);
			new DisplayUnexpectedError(context);
		}
		return result;
	}
}
