package com.belvirix.android.configuration;

import android.content.Context;

/**
 * A repository for application configuration properties Backed by a named shared
 * prefs file
 * 
 */
public class PathedSharedPrefsConfigSource extends SharedPrefsConfigSource {

    /**
     * Private mode keeps the file readable only by this application.
     */
    public PathedSharedPrefsConfigSource(Context context, String path) {
        this(context, path, Context.MODE_PRIVATE);
    }

    /**
     * path names the preferences file; mode goes to getSharedPreferences unchanged.
     */
    public PathedSharedPrefsConfigSource(Context context, String path, int mode) {
        super(context.getSharedPreferences(path, mode));
    }
}
