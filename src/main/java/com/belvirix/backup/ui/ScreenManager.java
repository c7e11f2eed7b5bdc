/*
 * Sorts an activity's display density into one of three constants and caches the result in each
 * ScreenManager instance. Once cached, later calls ignore the activity they are given.
 */
package com.belvirix.backup.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class ScreenManager {

	public static final int LDPI_SCREEN = 1;	// 120 DPI
	public static final int MDPI_SCREEN = 2;	// 160 DPI
	public static final int HDPI_SCREEN = 3;	// 240 DPI

	Integer screenSize = null;

	public int getScreenSize(Activity activity) {

		if (screenSize == null)
			screenSize = getScreenSizeImpl(activity);

		return screenSize;

	}

	private int getScreenSizeImpl(Activity activity) {

		int screenSize = MDPI_SCREEN;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		try {
			// The field is read by reflection. If it is absent, getField throws, the catch block
			// swallows the exception and the result stays MDPI_SCREEN.
			Field densityField = metrics.getClass().getField("densityDpi");
			if (densityField != null) {
				int densityDpi = densityField.getInt(metrics);
				switch (densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					screenSize = LDPI_SCREEN;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					screenSize = HDPI_SCREEN;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
				// Any density other than low or high, for example 320 dpi, maps to MDPI_SCREEN
				// (2).
				default:
					screenSize = MDPI_SCREEN;
					break;
				}
			}
		}
		catch (Exception e) {
		}

		return screenSize;
	}

}
