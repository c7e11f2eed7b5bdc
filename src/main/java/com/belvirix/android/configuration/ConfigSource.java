package com.belvirix.android.configuration;

import android.content.SharedPreferences;

/**
 * Named settings read by type and written through a SharedPreferences editor.
 */
public interface ConfigSource {

    boolean contains(String name);

    boolean getBoolean(String name);

    boolean getBoolean(String name, boolean getDefault);

    float getFloat(String name);

    float getFloat(String name, float getDefault);

    int getInt(String name);

    int getInt(String name, int getDefault);

    long getLong(String name);

    long getLong(String name, long getDefault);

    String getString(String name);

    String getString(String name, String getDefault);

    public abstract SharedPreferences.Editor edit();
}
