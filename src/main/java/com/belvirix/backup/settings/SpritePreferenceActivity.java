/*
 * Base preference activity that the settings screens extend. onCreate picks the window background
 * from the screen size, falling back to the standard background when the reflective size check
 * fails. It then either sends the user to SpriteBackup when Guice is not loaded, or clears
 * guiceNotLoaded and injects members. Subclasses test guiceNotLoaded before building their
 * screens. It also builds the About dialog, which shows the installed version name.
 */
package com.belvirix.backup.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.layout.XLargeScreenManager;
import com.belvirix.guice.GuicePreferenceActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpritePreferenceActivity extends GuicePreferenceActivity
{
	private static Logger logger = Logger.getLogger(SpritePreferenceActivity.class.getName());
	/**
	 * Dialog ids for this family of screens; only DIALOG_ABOUT is built here.
	 */
	static final int DIALOG_UPDATE_CHECKING = 1;
	static final int DIALOG_UPDATE_NO_UPDATE = 2;
	static final int DIALOG_UPDATE_FAIL = 3;
	static final int DIALOG_ABOUT = 4;
	static final int DIALOG_LICENSE = 5;
	/**
	 * Argument passed to the reflectively invoked configuration method to ask about screen size.
	 */
	static final int SCREENLAYOUT_SIZE_XLARGE = 4;
	/**
	 * Starts true and becomes false only once Guice is found loaded, just before injection.
	 */
	protected boolean guiceNotLoaded = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final XLargeScreenManager xLargeScreenManager = new XLargeScreenManager();
		
		if (!xLargeScreenManager.isCanvasDisplayRequired())
		{
			getWindow().setBackgroundDrawableResource(R.drawable.background);
		}
		else
		{
			final Method method = xLargeScreenManager.getConfigurationMethod();
		
			try 
			{
				// The Configuration method found by XLargeScreenManager is called reflectively;
				// true selects the scaled background, false the standard one.
				final boolean xlargeScreenSize = (Boolean) method.invoke(getResources().getConfiguration(), SCREENLAYOUT_SIZE_XLARGE);
				
				if (xlargeScreenSize)
				{
					getWindow().setBackgroundDrawableResource(R.drawable.scale_background);
				} 
				else 
				{
					getWindow().setBackgroundDrawableResource(R.drawable.background);
				}
			} 
			catch (IllegalArgumentException e) 
			{
				// Each reflection failure is logged and falls back to the standard background.
				logger.log(Level.WARNING, "Unable to display canvased view, use standard", e);
				getWindow().setBackgroundDrawableResource(R.drawable.background);
			} 
			catch (IllegalAccessException e) 
			{
				logger.log(Level.WARNING, "Unable to display canvased view, use standard", e);
				getWindow().setBackgroundDrawableResource(R.drawable.background);
			} 
			catch (InvocationTargetException e) 
			{
				logger.log(Level.WARNING, "Unable to display canvased view, use standard", e);
				getWindow().setBackgroundDrawableResource(R.drawable.background);
			}			
		}
		
		if(!isGuiceLoaded())
		{
			// Without Guice the user is sent to SpriteBackup with CLEAR_TOP, and guiceNotLoaded
			// stays true so subclasses skip their setup.
			startActivity(new Intent(getApplicationContext(), SpriteBackup.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else
		{
			guiceNotLoaded = false;
			// The flag is cleared before injection, so subclass code that runs after
			// super.onCreate sees it as loaded.
			injectMembers();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_ABOUT:
			LayoutInflater layoutInflater = getLayoutInflater();
			View layout = layoutInflater.inflate(R.layout.dialog_about,
					(ViewGroup) findViewById(R.id.dialog_about_root));
			TextView version = (TextView) layout.findViewById(R.id.about_app_version_number);
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo;
			
			try {
				// Reads this package's own info; if it cannot be found, the text "Not Found" is
				// shown in place of the version name.
				packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
				version.setText("Version: " + packageInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				version.setText("Version: Not Found");
			}			
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.about_title));
			// A null listener means OK only closes the dialog.
			builder.setPositiveButton(getString(R.string.general_ok),  null);
			
			dialog = builder.create();
		    
			break;
		default:
			// Any id other than DIALOG_ABOUT is logged and yields no dialog.
			Log.e("SpritePreferenceActivity", "Unknown dialog attempting to be created with an id of " + id);
			dialog = null;
		}
		return dialog;
	}	
}
