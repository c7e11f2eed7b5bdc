package com.belvirix.android.configuration;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A repository for application configuration properties Backed by the default
 * shared prefs file
 * 
 */
public class DefaultSharedPrefsConfigSource extends SharedPrefsConfigSource {

    /**
     * Backed by the default preferences file for this context's application.
     */
    public DefaultSharedPrefsConfigSource(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
