package com.belvirix.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.backup.common.EULA;
import com.belvirix.backup.layout.Operation;
import com.belvirix.backup.layout.ReleaseNotes;
import com.belvirix.backup.layout.ScheduleTabs;
import com.belvirix.backup.layout.UpdateNotification;
import com.belvirix.backup.layout.menu;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.logs.LogHelper;
import com.belvirix.backup.updatenotification.UpdateManager;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.diagnostics.UpdateException;
import com.belvirix.graphics.Dimension;
import com.belvirix.graphics.RedrawManager;
import com.belvirix.operationcontext.IOperationContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Home screen; backup, restore and schedule are launched from here.
 */
public class SpriteBackup extends Activity {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must stay
	 * distinct from each other. The dialog ids below are a separate numbering and may reuse the
	 * same values.
	 */
	private static Logger logger = Logger.getLogger(SpriteBackup.class.getName());

	// Events
	static final int EULA_REPLY = 1;
	static final int LOADER_REPLY = 2;
	static final int ACTIVATE_REPLY = 3;
	static final int RELEASE_NOTES_REPLY = 4;
	static final int UPDATE_REPLY = 5;
	
	// Dialogs
	static final int DIALOG_RELEASE_NOTES = 1;
	static final int DIALOG_UPDATE = 2;
	static final int DIALOG_NO_ACTIVITY = 3;

	// Helper objects
	menu myMenu = new menu();
	private RedrawManager redraw;
	private Context context;
	private IOperationContext operationContext;
	private ILicenseManager licenseManager;
	private UpdateManager update;
	/**
	 * Set as a side effect of isThisTheFirstRun and saved by setFirstRunComplete. It stays empty
	 * if the package lookup fails.
	 */
	private String currentVersion = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// store the context
		context = this;

		// Initialise the update manager
		update = new UpdateManager(this);

		// Failures here are logged and reported, but onCreate carries on, so the button wiring
		// below still runs.
		try {
			// repair the log database
			LogHelper helper = new LogHelper(this);
			helper.repairDatabase();
			helper.close();

			// remove the title followed by the display layout
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature must come before setContentView; Android rejects it once
			// content has been set.
			setContentView(R.layout.home);

			// refresh the screen
			Log.i("Time", "Starting refreshScreen()");
			refreshScreen();
			Log.i("Time", "Completed refreshScreen()");

		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error during home screen generation", e);
			new DisplayUnexpectedError(context);

		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Error during home screen generation", e);
			new DisplayUnexpectedError(context);
		}

		// This is a separate try so that a failed screen refresh does not stop the buttons from
		// being wired.
		try {
			// wire backup button
			ImageButton btnBackup = (ImageButton) findViewById(R.id.btnBackup);
			btnBackup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchBackup();
				}
			});

			// wire restore button
			ImageButton btnRestore = (ImageButton) findViewById(R.id.btnRestore);
			btnRestore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchRestore();
				}
			});

			// wire schedule button
			ImageButton btnSchedule = (ImageButton) findViewById(R.id.btnSchedule);
			btnSchedule.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchSchedule();
				}
			});

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error during home screen generation", ex);
			new DisplayUnexpectedError(context);
		}
		
		// reset flags on EULA & release notes if the first run
		if (isThisTheFirstRun() == true) {
			// "First run" means the stored version differs from the installed one, so every
			// upgrade clears both flags. The EULA and release notes are then shown again for the
			// new version.
			setEulaDisplayed("");
			setReleaseNotesDisplayed("");
		}
	}

	/**
	 * Main method for re-drawing the screen.
	 */
	private void refreshScreen() {
		try {
			// refreshBackground and refreshButtons, including the fallback calls in the catches,
			// use this instance.
			redraw = new RedrawManager(getApplicationContext(), getWindowManager());

			// only perform re-draw if required
			if (redraw.redrawRequired()) {

				// perform re-draw of buttons and background
				redraw.redrawButtons(getResources().getString(R.string.home_backup_name), 
						getResources().getString(R.string.home_restore_name), 
						getResources().getString(R.string.home_schedule_name));
				redraw.redrawBackground();
			}

			// set the background using the redraw helper
			refreshBackground();

			// set the button resources using the redraw helper
			refreshButtons(true);
		} catch (PackageManager.NameNotFoundException e) {
			// Every failure below falls back to refreshButtons(false): text labels instead of
			// images, plus an error display.
			logger.log(Level.SEVERE, "Error during home screen generation", e);
			// switch to use default view - image loads from buttons failed
			refreshButtons(false);
		}
		catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError lets a failed bitmap load degrade to text buttons instead
			// of ending the activity.
			logger.log(Level.SEVERE, "Error during home screen generation", e);
			
			// switch to use default view - image loads from buttons failed
			refreshButtons(false);
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so this catch must stay above
			// the IOException one.
			logger.log(Level.SEVERE, "Error during home screen generation", e);
			
			// switch to use default view - image loads from buttons failed
			refreshButtons(false);
		}
		catch (Resources.NotFoundException e) {
			logger.log(Level.SEVERE, "Error during home screen generation", e);
			
			// switch to use default view - image loads from buttons failed
			refreshButtons(false);
		} 
		catch (IOException e) {
			logger.log(Level.SEVERE, "Error during home screen generation", e);
			
			// switch to use default view - image loads from buttons failed
			refreshButtons(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void displayEULA() {
		Intent eula = new Intent(getApplicationContext(), EULA.class);
		startActivityForResult(eula, EULA_REPLY);
	}

	private void displayReleaseNotes() {
		if (needToDisplayedReleaseNotes())
		{
			logger.info("Display release notes");
			// The flag is set before launching, so the notes appear once even if that screen is
			// left without an answer.
			setReleaseNotesDisplayed("1");
			Intent intent = new Intent(getApplicationContext(), ReleaseNotes.class);
			startActivityForResult(intent, RELEASE_NOTES_REPLY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// RESULT_CANCELED, which the back key also produces, means an unanswered EULA
		// closes the app. On acceptance, the flag and version are saved first; checkForUpdate then
		// leads on to the release notes.
		case EULA_REPLY:
			// Finish application if the agreement is not accepted
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			else {
				// agreement accepted, set the eula displayed flag
				setEulaDisplayed("1");
				
				// set the first run complete flag
				setFirstRunComplete();
				
				// check whether an update is available
				checkForUpdate();
			}
			break;
		case LOADER_REPLY: {
			try {
				// onResume runs after this callback. If the lookup fails, operationContext stays
				// null and onResume either fetches it or restarts the loader.
				operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);				
			} catch (IllegalStateException ex) {
				logger.log(Level.WARNING, "Failed to get progress on loading", ex);
				operationContext = null;
			}
			break;
		}
		case ACTIVATE_REPLY: {
			// A declined licence activation (result 0) closes the home screen.
			if (resultCode == 0) {
				finish();
			}		
			break;
		}
		case UPDATE_REPLY:
		{
			// check that an update is required
			if (resultCode == RESULT_FIRST_USER)
			{
				// An accepted update (result 1) opens the store listing for this package, and the
				// release notes are skipped. This is the last case and has no break, so add one if
				// another case follows.
				Intent i = new Intent(Intent.ACTION_VIEW); 
				i.setData(Uri.parse("market://search?q=pname:" + getPackageName())); 
				try {
					startActivity(i); 
				} catch (ActivityNotFoundException ex) {
					logger.log(Level.SEVERE, "Error during update launch", ex);
					new DisplayUnexpectedError(this);
				}
			}
			else {
				// update declined, progress to release notes
				displayReleaseNotes();
			}
		}
		}
	}

	private void checkLicense()
	{
		// licenseManager stays null until onResume has fetched it from the container.
		if (null != licenseManager && !licenseManager.isAuthorised(this))
			licenseManager.doAuthorisation(this, ACTIVATE_REPLY);
	}

	/**
	 * When no check is required, nothing further runs, and the release notes are not reached
	 * through this path. Every outcome except an available update goes on to the release notes.
	 */
	private void checkForUpdate()
	{
		// check for update
		if (update.isCheckRequired())
		{
			logger.info("Checking for update...");
			try
			{
				String url = update.checkNow();
				
				// update??
				if (url != null)
				{
					logger.info("Update available");
					Intent intent = new Intent(getApplicationContext(), UpdateNotification.class);
					intent.putExtra("url", url);
					startActivityForResult(intent, UPDATE_REPLY);
				}
				else
				{
					logger.info("No update available");
					// no update required, progress to release notes
					displayReleaseNotes();
				}
			}
			catch (UpdateException ex)
			{
				logger.log(Level.WARNING, "Could not check for update", ex);
				// update check failed, progress to release notes
				displayReleaseNotes();
			}
		}
		
	}
	
	/**
	 * The stored and installed version names are compared as strings. A missing preference reads
	 * as "" and so counts as a first run. The package is looked up by its literal name.
	 */
	private boolean isThisTheFirstRun()
	{
		// retrieve settings
		SharedPreferences settings = getSharedPreferences("belvirix.backup", MODE_PRIVATE);

		// get the version that was last used
		String lastVersion = settings.getString("current-version", "");
		
		PackageManager manager = getPackageManager();
		
		try {
			PackageInfo info = manager.getPackageInfo("com.belvirix.backup", 0);
			
			currentVersion = info.versionName;

			// compare last version to currently installed
			return (lastVersion.compareTo(currentVersion) != 0);
		} 
		catch (PackageManager.NameNotFoundException ex)
		{
			// package info unavailable, treat as first run
		}
		
		return true;
	}
	
	/**
	 * This is only called after the EULA is accepted. Until then, every launch counts as a first
	 * run and clears the flags again.
	 */
	private void setFirstRunComplete()
	{
		// retrieve settings
		SharedPreferences settings = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("current-version", currentVersion);
		editor.commit();
	}
		
	private boolean needToDisplayedEula()
	{
		// retrieve settings
		SharedPreferences settings = getSharedPreferences("belvirix.backup", MODE_PRIVATE);

		// get the eula displayed flag
		String eulaDisplayed = settings.getString("eula", "");
		
		// A missing key reads as empty and means the EULA is still needed. Any stored value, such
		// as "1", counts as displayed.
		return "".equals(eulaDisplayed);
	}

	private void setEulaDisplayed(String displayedValue)
	{
		// retrieve settings
		SharedPreferences settings = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("eula", displayedValue);
		editor.commit();
	}
	
	private boolean needToDisplayedReleaseNotes()
	{
		// retrieve settings
		SharedPreferences settings = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
		
		// get the release notes displayed flag
		String releaseNotesDisplayed = settings.getString("release-notes", "");
		
		if ("".equals(releaseNotesDisplayed))
			return true;
		else
			logger.info("Release notes have been displayed");
		
		return false;
	}

	private void setReleaseNotesDisplayed(String displayedValue)
	{
		// retrieve settings
		SharedPreferences settings = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("release-notes", displayedValue);
		editor.commit();
	}
	
	private void launchBackup() {
		try {
			// The "Type" extra selects the screen: 1 backup, 2 restore, 3 schedule. Resetting
			// first gives the new screen a fresh operation context.
			operationContext.reset();
			startActivity(new Intent(getApplicationContext(), Operation.class)
							.putExtra("Type", 1));
		} catch (ActivityNotFoundException ex) {
			logger.log(Level.SEVERE, "Error during backup launch", ex);
			new DisplayUnexpectedError(this);
		}
	}

	private void launchRestore() {
		try {
			// flag the default restore screen for Operation
			SharedPreferences.Editor editor = getSharedPreferences("belvirix.backup", MODE_PRIVATE).edit();
			editor.putInt("restore-default", 1);
			editor.commit();

			operationContext.reset();
			startActivity(new Intent(getApplicationContext(), Operation.class)
					.putExtra("Type", 2));
		} catch (ActivityNotFoundException ex) {
			logger.log(Level.SEVERE, "Error during restore launch", ex);
			new DisplayUnexpectedError(this);
		}
	}

	private void launchSchedule() {
		try {
			operationContext.reset();
			startActivity(new Intent(getApplicationContext(), ScheduleTabs.class)
					.putExtra("Type", 3));
		} catch (ActivityNotFoundException ex) {
			logger.log(Level.SEVERE, "Error during schedule launch", ex);
			new DisplayUnexpectedError(this);
		}
	}

	private void refreshBackground() {
		// use the background imageview
		ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);

		// set the background using the redraw helper
		redraw.setBackground(imgBackground);
	}

	/**
	 * Sizes all three buttons to the redraw helper's button size and clears their backgrounds.
	 * When safeToLoadGraphics is false, images are cleared and text labels are set instead.
	 */
	public void refreshButtons(boolean safeToLoadGraphics) {
		// get the correct button sizes based on the current devices
		// resolution
		Dimension size = redraw.getButtonSize();

		// use the buttons from the loaded layout
		// setting the correct height and width for the current devices
		// resolution
		ImageButton btnBackup = (ImageButton) findViewById(R.id.btnBackup);
		
		btnBackup.setMinimumWidth(size.getWidth());
		btnBackup.setMinimumHeight(size.getHeight());
		btnBackup.setBackgroundDrawable(null);
		
		// set button click selectors	
		if (safeToLoadGraphics)
			btnBackup.setImageDrawable(redraw.getBackupStateListDrawable());
		else {
			logger.warning("Displaying backup button in safe mode");
			btnBackup.setImageDrawable(null);
			TextView backup = (TextView) findViewById(R.id.txtBackup_description);
			backup.setText(R.string.home_backup_name);
		}

		// use the buttons from the loaded layout
		// setting the correct height and width for the current devices
		// resolution
		ImageButton btnRestore = (ImageButton) findViewById(R.id.btnRestore);
		btnRestore.setMinimumWidth(size.getWidth());
		btnRestore.setMinimumHeight(size.getHeight());
		btnRestore.setBackgroundDrawable(null);
		
		// set button click selectors
		if (safeToLoadGraphics)
			btnRestore.setImageDrawable(redraw.getRestoreStateListDrawable());
		else {
			logger.warning("Displaying restore button in safe mode");
			btnRestore.setImageDrawable(null);
			TextView restore = (TextView) findViewById(R.id.txtRestore_description);
			restore.setText(R.string.home_restore_name);
		}
		
		// use the buttons from the loaded layout
		// setting the correct height and width for the current devices
		// resolution
		ImageButton btnSchedule = (ImageButton) findViewById(R.id.btnSchedule);
		btnSchedule.setMinimumWidth(size.getWidth());
		btnSchedule.setMinimumHeight(size.getHeight());
		btnSchedule.setBackgroundDrawable(null);

		// set button click selectors
		if (safeToLoadGraphics)
			btnSchedule.setImageDrawable(redraw.getScheduleStateListDrawable());
		else {
			logger.warning("Displaying schedule button in safe mode");
			btnSchedule.setImageDrawable(null);
			TextView schedule = (TextView) findViewById(R.id.txtSchedule_description);
			schedule.setText(R.string.home_schedule_name);
		}
		
		// need to invoke unexpected error control indicating that no graphics
		// are displayed on the buttons
		if (!safeToLoadGraphics)
			new DisplayUnexpectedError(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// On the first resume the container is not yet loaded, so the loader is started. When it
		// returns, onActivityResult and then onResume run again, and the else branch is taken.
		// Later resumes reset the existing context.
		if (!GuiceContainer.isLoaded()) {
			startActivityForResult(new Intent(getApplicationContext(), SpriteBackupLoader.class), LOADER_REPLY);
		}
		else {
			if (null == operationContext) {
				operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);
			}
			else {
				operationContext.reset();
			}
			
			// check whether the eula has been displayed
			// if not, disregard other checks - sequence will be invoked
			// by the return of the eula
			if (needToDisplayedEula()) {
				displayEULA();
			}
			else {
				// check for an update
				checkForUpdate();
			}

			// Fetched on every loaded resume. checkLicense may start the activation screen, which
			// replies with ACTIVATE_REPLY.
			licenseManager = GuiceContainer.getInjector().getInstance(ILicenseManager.class);
			
			checkLicense();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Initialise the option menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnValue;
		
		// create the menu for this context
		try {
			// Returning false stops Android from showing the options menu.
			returnValue = myMenu.setUpMenu(getResources(), menu);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error during menu creation", e);
			
			returnValue = false;
			new DisplayUnexpectedError(context);
		}
		
		return returnValue;
	}

	/**
	 * Handle option menu item selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		
		// call the menu helper to choose the correct menu item
		try
		{
			returnValue = myMenu.menuItemSelected(this, item);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Error during menu selection", e);
			
			returnValue = false;
			new DisplayUnexpectedError(context);
		}
		return returnValue;
	}
}
