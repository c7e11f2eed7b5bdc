/*
 * Preference screen for the online backup location settings.
 */
package com.belvirix.backup.settings.online;

import android.graphics.Color;
import android.os.Bundle;

import com.belvirix.backup.R;
import com.belvirix.backup.settings.SpritePreferenceActivity;

/**
 * Settings screen of the online backup locations (online_settings).
 */
public class OnlinePreferencesActivity extends SpritePreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// With guiceNotLoaded set, no preferences load and the screen stays empty.
    	if(!guiceNotLoaded) {
	        // Stops the list painting a solid color behind rows while scrolling.
	        getListView().setCacheColorHint(Color.TRANSPARENT);
	        addPreferencesFromResource(R.xml.online_settings);
    	}
    }
}
