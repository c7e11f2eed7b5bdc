/*
 * Rewrites a launcher row's intent, package and class values so they point at the component named
 * by one intent URI, and checks the installed activities to decide whether that rewrite is needed.
 * Both methods parse the stored URI again on each call. The caller asks isMapRequired first, and
 * map then overwrites the three values in the given ContentValues.
 */
package com.belvirix.backup.mapping;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.net.URISyntaxException;
import java.util.logging.Logger;

public class IntentMapper implements LauncherMapper {
	private static final Logger logger = Logger.getLogger(IntentMapper.class.getSimpleName());

	public IntentMapper(String intentUri) {
		this.intentUri = intentUri;
	}
	
	/**
	 * Intent URI given to the constructor; it is parsed only when map or isMapRequired runs, so a
	 * malformed value shows up there and not at construction.
	 */
	private String intentUri;
	
	@Override
	public void map(ContentValues values) {
		Intent newIntent;
		try 
		{
			newIntent = Intent.parseUri(intentUri, 0);
		} catch (URISyntaxException e) {
			throw new IllegalStateException("Invalid intent uri specified " + intentUri); 
		}
		
		String oldValue = values.getAsString("intent");
		logger.finest("Updating intent from " + oldValue + " to " + intentUri);
		
		// Each key is removed and then put again, so any earlier value of any type is replaced by
		// the new string.
		values.remove("intent");
		values.put("intent", intentUri);
		
		oldValue = values.getAsString("packageName");
		logger.finest("Updating packageName from " + oldValue + " to " + newIntent.getComponent().getPackageName());
		
		values.remove("packageName");
		values.put("packageName", newIntent.getComponent().getPackageName());
		
		oldValue = values.getAsString("className");
		logger.finest("Updating className from " + oldValue + " to " + newIntent.getComponent().getClassName());

		values.remove("className");
		values.put("className", newIntent.getComponent().getClassName());
	}

	@Override
	public boolean isMapRequired(Context context) {
		Intent intent;
		try {
			intent = Intent.parseUri(intentUri, 0);
		} catch (URISyntaxException e) {
			logger.severe("Invalid Intent data in mapping definition");
			return false;
		}
		
		ComponentName cn = intent.getComponent();
		
		logger.finest("Checking if component " + cn + " exists");
		
		try {
			// A found activity means the stored component still resolves and no rewrite is needed;
			// NameNotFoundException means it is missing and the mapping applies.
			context.getPackageManager().getActivityInfo(cn, 0);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			logger.severe("Activity does not exist");
			return true;
		}
	}
}
