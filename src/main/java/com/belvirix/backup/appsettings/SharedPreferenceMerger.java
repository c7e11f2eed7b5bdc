/*
 * Lets the caller edit another app's preference file through the SharedPreferences API. startMerge
 * copies the remote file through SpriteBuDaemon into a temporary XML file in this app's
 * shared_prefs directory and opens it under the matching name. setStringValue stages edits, and
 * endMerge commits them, sends the file back, and deletes the temporary copy. Calls must run in
 * the order startMerge, then edits, then endMerge, and each instance handles one merge at a time
 * because startMerge overwrites the current fields.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.belvirix.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SharedPreferenceMerger {
	private static final String MERGE_PREFS_FILE = "temp_merge_prefs";
	/**
	 * Shared across all instances, this counter gives each merge in the process a distinct
	 * preference name, for example temp_merge_prefs_2 for the third merge. A fresh name means
	 * getSharedPreferences loads the newly written file rather than an instance already opened
	 * under an earlier name.
	 */
	private static int mergeCount;
	private SharedPreferences currentPrefs;
	private SharedPreferences.Editor currentEditor;
	private String currentName;
	private File preferencesDir;
	private File currentFile;
	
	public SharedPreferenceMerger() {
		
	}
	
	/**
	 * Setup the preference merger for a new app. Will restore existing shared preferences
	 * before conducting the merge.
	 * 
	 * @param context
	 * @param remotePrefsFile
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	public void startMerge(Context context, final String remotePrefsFile) throws IOException, XmlPullParserException {
		SpriteBuDaemon spriteBuDaemon = new SpriteBuDaemon(context);
		
		// Restore the existing settings
		
		currentName = MERGE_PREFS_FILE + "_" + (mergeCount++);
		// The path matches where Android keeps preferences named currentName, so the file written
		// below is the one getSharedPreferences opens.
		currentFile = getTempFile(context);
		
		// Removes any leftover file with the same name before writing.
		currentFile.delete();
		
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(currentFile);
			try {
				spriteBuDaemon.getFile(remotePrefsFile, fos);
			}
			catch (FileNotFoundException e) {
				// Continue with empty preferences
			}
		}
		finally {
			IOUtils.closeQuietly(fos);
		}
		
	    // Must come after the file has been written and closed, because the preferences are read
	    // from that file when they are opened.
	    currentPrefs = context.getSharedPreferences(currentName, Context.MODE_PRIVATE);
	    currentEditor = currentPrefs.edit();
	}
	
	public SharedPreferences getCurrentPrefs() {
		return this.currentPrefs;
	}
	
	public void setStringValue(String key, String value) {
		currentEditor.putString(key, value);
	}
	
	/**
	 * Commit all the edits back to the file system, then back to the phone.
	 * 
	 * @param context
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	public void endMerge(Context context, final String remotePrefsFile, final byte[] metadata) throws IOException, XmlPullParserException {
		SpriteBuDaemon spriteBuDaemon = new SpriteBuDaemon(context);
		
	    // commit writes synchronously, so currentFile already holds the edits when it is read for
	    // upload below.
	    currentEditor.commit();
	    
	    FileInputStream fis = null;
	    
	    try {
	    	fis = new FileInputStream(currentFile);
	    	// The length is measured after the commit, so it matches the bytes the stream will
	    	// deliver.
	    	spriteBuDaemon.putFile(remotePrefsFile, metadata, fis, currentFile.length());
	    }
	    finally {
	    	IOUtils.closeQuietly(fis);
	    	// The temporary file is deleted whether or not the upload succeeds.
	    	currentFile.delete();
	    }
	}
	
	private File getTempFile(Context context) throws IOException {
		return new File(getPreferencesDir(context), currentName + ".xml");
	}
	
	/**
	 * Builds the path from the data directory plus data/<package name>/shared_prefs. The result is
	 * cached after the first call.
	 */
	private File getPreferencesDir(Context context) {
		if(preferencesDir == null) {
			File dataDir = new File(Environment.getDataDirectory(), "data/" + context.getPackageName());
			preferencesDir = new File(dataDir, "shared_prefs");
		}
		
		return preferencesDir;
	}
}
