/*
 * Rewrites a launcher row's package and class to a fixed widget provider, and checks whether that
 * provider is installed as a broadcast receiver. The value is split once in the constructor and
 * reused by both methods.
 */
package com.belvirix.backup.mapping;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.logging.Logger;

public class WidgetMapper implements LauncherMapper {
	private static final Logger logger = Logger.getLogger(WidgetMapper.class.getSimpleName());

	public WidgetMapper(String value) {
		// The value must split into exactly two parts on a semicolon, e.g. "pkg; Cls" gives pkg
		// and Cls; one part or three parts throw at construction.
		String[] tokens = value.split(";\\s*");
		
		if (tokens.length != 2) {
			throw new IllegalStateException("Widget value must contain packageName and activity class");
		}
		
		this.packageName = tokens[0];
		this.className = tokens[1];	
	}
	
	private String packageName;
	private String className;

	@Override
	public void map(ContentValues values) {
		String oldValue = values.getAsString("packageName");
		logger.finest("Updating packageName from " + oldValue + " to " + packageName);

		values.remove("packageName");
		values.put("packageName", packageName);
		
		oldValue = values.getAsString("className");
		logger.finest("Updating className from " + oldValue + " to " + className);
	
		values.remove("className");
		values.put("className", className);
	}

	@Override
	public boolean isMapRequired(Context context) {
		ComponentName cn = new ComponentName(packageName, className);
				
		logger.finest("Checking if component " + cn + " exists");
		
		try {
			// Not found means the widget's receiver is absent, so the mapping is required; found
			// means the row can stay as it is.
			context.getPackageManager().getReceiverInfo(cn, 0);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			logger.severe("Widget does not exist");
			return true;
		}
	}
}
