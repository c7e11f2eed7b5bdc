package com.belvirix.backup.locations;

import android.app.Activity;
import android.content.Context;

/**
 * What the location selection screen is choosing a location for (backup, restore or scheduled
 * backup): its title and subtitle, and the screen shown once a location is chosen.
 */
public interface ILocation {
	String getTitle(Context context);

	String getSubtitle(Context context);

	void showFiles(Activity activity);
}
