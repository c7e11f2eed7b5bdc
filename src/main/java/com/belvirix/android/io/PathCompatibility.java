/*
 * Rewrites stored paths for the current device by replacing the ${internal-storage} placeholder,
 * then each registered internal storage prefix, with the internal storage directory reported by
 * the PathServer. When that storage is unavailable the replacement is /mnt/sdcard/, so
 * ${internal-storage}Backups becomes /mnt/sdcard/Backups and the known /mnt/sdcard/ prefix is
 * replaced by itself.
 */
package com.belvirix.android.io;

import android.content.Context;

import com.belvirix.collections.Sets;
import com.belvirix.io.FilenameUtils;

import java.util.Set;
import java.util.logging.Logger;

public class PathCompatibility 
{
	private static final Logger logger = Logger.getLogger(PathCompatibility.class.getName());
	
	private static final String INTERNAL_STORAGE_VAR_NAME = "${internal-storage}";
	
	private static final String[] KNOWN_INTERNAL_STORAGE_PATH = {
		"/mnt/sdcard/"
	};
	
	private static final String DEFAULT_INTERNAL_STORAGE = "/mnt/sdcard/"; 
	
	private PathServer pathServer;
	
	private final Set<String> internalStoragePaths;
	
	public PathCompatibility(PathServer pathServer)
	{
		this.pathServer = pathServer;
		
		internalStoragePaths = Sets.newHashSet();
		
		for (String path : KNOWN_INTERNAL_STORAGE_PATH) {
			internalStoragePaths.add(path);
		}
	}

	public String fixPath(Context context, String path) 
	{
		path = substitutePaths(context, INTERNAL_STORAGE_VAR_NAME, path);
		
		for (String internalStoragePath : internalStoragePaths) {
			path = substitutePaths(context, internalStoragePath, path);
		}
		
		return path;
	}
	
	public void addInternalStoragePath(String path)
	{
		if( !internalStoragePaths.contains(path) ) {
			this.internalStoragePaths.add(FilenameUtils.ensurePathSeparator(path));
		}
	}
	
	private String substitutePaths(Context context, String searchString, String path)
	{
		if( path.contains(searchString) ) {
			// Falls back to the default location when internal storage is not available
			String replaceString = DEFAULT_INTERNAL_STORAGE;
			
			// The PathServer is queried on each match, so availability is checked per substitution
			// rather than once per fixPath.
			if( pathServer.isInternalStorageAvailable(context) ) {
				replaceString = FilenameUtils.ensurePathSeparator(pathServer.getInternalStorageDirectory(context).getAbsolutePath());
			}

			// String.replace swaps every occurrence, not only a leading one.
			return path.replace(searchString, replaceString);
		}
		else {
			return path;
		}
	}
}
