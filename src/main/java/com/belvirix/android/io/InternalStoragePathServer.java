/*
 * Finds the removable SD card by matching a subclass-supplied list of mount paths against the
 * current mount table. It skips a path that equals non-removable primary external storage. Both SD
 * card methods rerun that search on each call. When it finds nothing, the directory falls back to
 * the PathServer default while availability reports false.
 */
package com.belvirix.android.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class can be implemented by vendors who have an internal storage and external storage SD 
 * card scenario.
 *
 */
public abstract class InternalStoragePathServer extends PathServer
{
	private static Logger logger = Logger.getLogger(InternalStoragePathServer.class.getName());
	
	/**
	 * Candidate mount paths in priority order; the array reference is kept as given.
	 */
	private final String[] knownExternalMounts;
	
	public InternalStoragePathServer(String[] knownExternalMounts)
	{
		this.knownExternalMounts = knownExternalMounts;
	}
	
	@Override
	public File getSdCardDirectory(Context context) 
	{
		MountInfo mount = findExternalMount(this.knownExternalMounts);
		
		if( mount != null ) {
			logger.finest("Found mount=" + mount.toString());
			return new File(mount.getPath());
		}
		else {
			logger.warning("Could not find External SD card location using default");
			return super.getSdCardDirectory(context);
		}
	}
	
	@Override
	public boolean isSdCardAvailable(Context context)
	{
		MountInfo mount = findExternalMount(this.knownExternalMounts);
		
		if( mount != null ) {
			logger.finest("Found mount=" + mount.toString());
			return true;
		}
		else {
			logger.warning("Could not find External SD card location using default");
			logger.finest("    Environment.getExternalStorageDirectory=" + Environment.getExternalStorageDirectory());
			logger.finest("    Environment.isExternalStorageRemovable=" + Environment.isExternalStorageRemovable());
			return false;
		}
	}
	
	protected MountInfo findExternalMount(String[] knownMounts)
	{
		for (String knownMount : knownMounts) {
			// The mount table is reread for each candidate, and the outer loop makes the earliest
			// candidate win: with candidates A then B both mounted, A is returned. Paths must
			// match exactly as strings.
			for(MountInfo mountInfo : MountManager.getMounts()) {
				if( mountInfo.getPath().equals(knownMount) && !isInternal(knownMount) ) {
					logger.finest("Found match " + mountInfo);
					logger.finest("    Environment.getExternalStorageDirectory=" + Environment.getExternalStorageDirectory());
					logger.finest("    Environment.isExternalStorageRemovable=" + Environment.isExternalStorageRemovable());
					
					return mountInfo;
				}
			}
		}
		
		return null;
	}
	
	private boolean isInternal(String path)
	{
		try {
			// True only when primary external storage is not removable and its canonical path
			// equals the candidate. An ArrayIndexOutOfBoundsException is logged and counts as not
			// internal, while an IOException becomes IllegalStateException.
			if( !isExternalStorageRemovable() && Environment.getExternalStorageDirectory().getCanonicalPath().equals(path) ) {
				return true;
			}
			
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.log(Level.WARNING, "Unable to determine if External Storage is removable", e);
			
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		
		return false;
	}
}
