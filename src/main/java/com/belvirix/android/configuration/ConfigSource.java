/*
 * Reads typed configuration values by name, each type with and without a caller-supplied default,
 * and exposes writes through the SharedPreferences.Editor returned by edit.
 */
package com.belvirix.android.configuration;

import android.content.SharedPreferences;

public interface ConfigSource {

    boolean contains(String name);

    boolean getBoolean(String name);

    boolean getBoolean(String name, boolean defaultValue);

    float getFloat(String name);

    float getFloat(String name, float defaultValue);

    int getInt(String name);

    int getInt(String name, int defaultValue);

    long getLong(String name);

    long getLong(String name, long defaultValue);

    String getString(String name);

    String getString(String name, String defaultValue);

    public abstract SharedPreferences.Editor edit();
}
