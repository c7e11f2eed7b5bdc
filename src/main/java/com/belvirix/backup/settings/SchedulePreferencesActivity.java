/*
 * Lets the user choose how many backups to keep. A number-picker dialog opens from the
 * "prefScheduleDeleteOldBackups" preference, stores the chosen count through PurgeManager and
 * shows it in that preference's summary. onCreate builds the screen and the PurgeManager only
 * after the base class has cleared guiceNotLoaded. A click on that key shows the picker dialog,
 * and PurgeResponse either saves the value and refreshes the summary or swaps in an error dialog.
 */
package com.belvirix.backup.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;

import com.belvirix.backup.R;
import com.belvirix.backup.ui.NumberPicker;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulePreferencesActivity extends SpritePreferenceActivity {
	private static Logger logger = Logger.getLogger(PreferencesActivity.class.getName());
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; the picker dialog stays cached under its id
	 * until removeDialog discards it.
	 */
	private static final int DIALOG_NUMBER_PICKER = 1;
	private static final int DIALOG_INVALID_NUMBER = 2;
	
	/**
	 * Upper bound both for the picker's range and for what PurgeResponse accepts.
	 */
	private static final int MAX_BACKUP = 100; // the maximum number of backups to save
	
	/**
	 * Set each time the picker dialog is built, and read by PurgeResponse when a button is
	 * pressed.
	 */
	private NumberPicker picker;
    private PurgeManager purgeManager;
	
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);		
	  // guiceNotLoaded stays true when the base class has redirected away, so the preferences and
	  // the PurgeManager are not set up.
	  if (!guiceNotLoaded) {
		getListView().setCacheColorHint(Color.TRANSPARENT);  
		addPreferencesFromResource(R.xml.schedule_settings);
		purgeManager = new PurgeManager(this);
		refreshPurgeDisplay();
	  }
	}
	
	
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean returnValue;
		// Only this key is handled; returning false leaves every other preference to the default
		// click handling.
		if (preference.getKey().equals("prefScheduleDeleteOldBackups")){
			showDialog(DIALOG_NUMBER_PICKER);
			returnValue = true;
		} else {
			returnValue = false;
		}
		
		return returnValue;
	}	
	
    private void refreshPurgeDisplay() 
    {        
 	   Preference pref = getPreferenceScreen().findPreference("prefScheduleDeleteOldBackups");
 	   String summaryText = getResources().getString(R.string.prefs_schedule_dialog_summary);
 	   // The stored level is substituted for "%s" only when it is from 2 to MAX_BACKUP. For
 	   // example, 5 gives the summary with "5" in it, while 1, 0 or 150 all give the "none"
 	   // summary text.
 	   if ((this.purgeManager.getPurgeLevel() > 1) && (this.purgeManager.getPurgeLevel() <= MAX_BACKUP)) 
 	   {
 		   summaryText = summaryText.replace("%s", Integer.toString(this.purgeManager.getPurgeLevel()));
 	   } 
 	   else 
 	   {  
 		   summaryText = getResources().getString(R.string.prefs_schedule_dialog_summary_none); 
 	   } 
 	   pref.setSummary(summaryText);
    }	      
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The base result is not used; the dialogs for both ids here are built below.
		super.onCreateDialog(id);
		Dialog dialog;

		switch(id)
		{
		case DIALOG_NUMBER_PICKER:
 			LayoutInflater mInflater = (LayoutInflater) this.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		    View v = mInflater.inflate(R.layout.dialog_purge, null);
		    
		    this.picker = (NumberPicker) v.findViewById(R.id.purge);
		    // The picker opens on the level currently stored, limited to 1..MAX_BACKUP.
		    picker.setRange(1, MAX_BACKUP);
		    picker.setCurrent(this.purgeManager.getPurgeLevel());  
		    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.prefs_schedule_dialog_title);
			builder.setView(v);
			builder.setPositiveButton(getString(R.string.general_ok), new PurgeResponse());			
			builder.setNegativeButton(getString(R.string.schedule_cancel), new PurgeResponse());
			// Cancelling only dismisses, so the cached dialog and its picker value are reused the
			// next time it is shown.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}				
			});
			dialog = builder.create();
			break;
		case DIALOG_INVALID_NUMBER:
			AlertDialog.Builder invalidNumberBuilder = new AlertDialog.Builder(this);
			invalidNumberBuilder.setTitle(R.string.prefs_schedule_dialog_title);
			invalidNumberBuilder.setMessage(R.string.prefs_schedule_dialog_invalid_number);
			invalidNumberBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			// The error dialog can be closed only with its OK button, which has no listener and
			// just closes it.
			invalidNumberBuilder.setCancelable(false);
			invalidNumberBuilder.setPositiveButton(getString(R.string.general_ok),  null);
			dialog = invalidNumberBuilder.create();
			break;
		default:
			// Any other id yields no dialog.
			logger.log(Level.SEVERE, "Unknown dialog attempting to be created with an id of " + id);
			dialog = null;
	  }
	  return dialog;
	}
	
	
	/**
	 * Shared by both buttons of the picker dialog, told apart by the which argument.
	 */
	private final class PurgeResponse implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			// BUTTON1 is the positive (OK) button and BUTTON2 the negative (cancel) one.
			if (which == DialogInterface.BUTTON1) {
				if (picker.getCurrent() > 0 && picker.getCurrent() <= MAX_BACKUP) {
					if(picker.getCurrent() > 0 && picker.getCurrent() <= MAX_BACKUP) {
						purgeManager.setPurgeLevel(picker.getCurrent());
						refreshPurgeDisplay(); 			
					}
				} else {
					// The picker dialog is discarded so that it is rebuilt from the stored level
					// when it is next opened.
					removeDialog(DIALOG_NUMBER_PICKER);
					showDialog(DIALOG_INVALID_NUMBER);
				}
			} else if (which == DialogInterface.BUTTON2) {
				// Cancel also discards the dialog, so any value typed is dropped rather than kept
				// in the cached picker.
				removeDialog(DIALOG_NUMBER_PICKER);
			}	
		}
	}
}
