/*
 * Constant paths and bare file names for system data files. The wallpaper info, gesture key,
 * password key and app widget files sit under /data/system/, and the JB_ variants point into
 * /data/system/users/0/. The city list and world clock databases sit directly under /data/data/.
 * Each *_FILENAME string equals the last path segment of its File constants, for code that needs
 * the name alone.
 */
package com.belvirix.android.content;

import java.io.File;

public class DataSystemFiles {

    private static final String DATA_PATH = "/data/system/";
    private static final String JB_DATA_SYSTEM_USERS_PATH = "/data/system/users/0/";
    private static final String DATA_DATA_PATH = "/data/data/";
    public static final File LIVE_WALLPAPER_FILE_PATH = new File(DATA_PATH, "wallpaper_info.xml");
    public static final File JB_LIVE_WALLPAPER_FILE_PATH = new File(JB_DATA_SYSTEM_USERS_PATH, "wallpaper_info.xml");
    public static final File GESTURE_FILE_PATH = new File(DATA_PATH, "gesture.key");
    public static final File PASSWORD_FILE_PATH = new File(DATA_PATH, "password.key");
    public static final File APPWIDGETS_FILE_PATH = new File(DATA_PATH, "appwidgets.xml");
    public static final File JB_APPWIDGETS_FILE_PATH = new File(JB_DATA_SYSTEM_USERS_PATH, "appwidgets.xml");
    public static final File CITYLIST_FILE_PATH = new File(DATA_DATA_PATH, "citylist.db");
    public static final File WORLDCLOCK_FILE_PATH = new File(DATA_DATA_PATH, "worldclock.db");
    public static final String LIVE_WALLPAPER_FILENAME = "wallpaper_info.xml";
    public static final String GESTURE_FILENAME = "gesture.key";
    public static final String PASSWORD_FILENAME = "password.key";
    public static final String APPWIDGETS_FILENAME = "appwidgets.xml";
    public static final String CITYLIST_FILENAME = "citylist.db";
    public static final String WORLDCLOCK_FILENAME = "worldclock.db";

}
