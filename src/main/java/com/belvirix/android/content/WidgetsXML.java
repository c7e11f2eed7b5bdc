/*
 * Names the app widget settings file and its absolute location under /data/system.
 */
package com.belvirix.android.content;

public class WidgetsXML {
    public static final String SETTINGS_FILENAME = "appwidgets.xml";
    public static final String SETTINGS_PATH = "/data/system/" + SETTINGS_FILENAME;    

}
