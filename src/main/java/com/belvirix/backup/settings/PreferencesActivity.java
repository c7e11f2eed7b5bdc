/*
 * Top-level settings menu: it loads the settings layout and sends clicks on five keys to their own
 * screens, namely security, schedule, general, online account setup and, for prefSendLog,
 * CrmNumber. Any other key returns false so the default preference handling runs.
 */
package com.belvirix.backup.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.belvirix.backup.R;
import com.belvirix.backup.email.CrmNumber;
import com.belvirix.backup.settings.online.OnlinePreferencesActivity;

public class PreferencesActivity extends SpritePreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The flag is set by the base class; nothing is loaded while it is true.
    	if(!guiceNotLoaded) {
	        getListView().setCacheColorHint(Color.TRANSPARENT);        
	        addPreferencesFromResource(R.xml.settings);
    	}
    }

    public boolean menuItemSelected(MenuItem item) {
    	return false;
    }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		boolean handled = false;

		// Keys are compared one by one; each match starts its activity from the application
		// context and marks the click handled.
		if (preference.getKey().equals("prefSecurity")) {
			startActivity(new Intent(getApplicationContext(), SecurityPreferencesActivity.class));
			handled = true;
		} else if (preference.getKey().equals("prefSchedule")) {
			startActivity(new Intent(getApplicationContext(), SchedulePreferencesActivity.class));
			handled = true;
		} else if (preference.getKey().equals("prefGeneral")) {
		        startActivity(new Intent(getApplicationContext(), GeneralPreferencesActivity.class));
			handled = true;
		} else if (preference.getKey().equals("prefOnlineAccountSetup")) {
		    startActivity(new Intent(getApplicationContext(), OnlinePreferencesActivity.class));
			handled = true;
		} else if (preference.getKey().equals("prefSendLog")) {
		    startActivity(new Intent(getApplicationContext(), CrmNumber.class));
			handled = true;
		}
		
		return handled;
	}
}
