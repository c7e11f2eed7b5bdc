/*
 * Resolves the external SD card by looking up the vendor methods getExternalAddStorageDirectory
 * and getExternalAddStorageState on Environment through reflection. When a method is absent or its
 * call fails, each check falls back to the PathServer implementation, so the class still answers
 * where those methods do not exist.
 */
package com.belvirix.android.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LgPathServer extends PathServer 
{
	private static Logger logger = Logger.getLogger(LgPathServer.class.getName());
	
	private static final String[] EXTERNAL_SD_PROC_MOUNTS = {
		"/sdcard",
		"/mnt/sdcard",
		"/mnt/sdcard/_ExternalSD"
	};

	@Override
	public File getSdCardDirectory(Context context) 
	{
		try {
			// Looked up afresh on every call; invoke gets null as the target, which works only for
			// a static method. A missing method is logged only at FINEST, while a present method
			// that fails to run is logged SEVERE; both cases reach the fallback below.
			Method externalAddStorageDirectory = Environment.class.getMethod("getExternalAddStorageDirectory");
			logger.finest("Using LGE method to determine external sd card directory");
			
			return (File)externalAddStorageDirectory.invoke(null);
			
		} catch (IllegalArgumentException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageDirectory", e);
			
		} catch (IllegalAccessException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageDirectory", e);
			
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageDirectory", e);
			
		} catch (NoSuchMethodException e) {
			logger.finest("LG method getExternalAddStorageDirectory not available");
		}
		
		logger.finest("Using Sprite method to determine external sd card directory");
		return super.getSdCardDirectory(context);
	}
	
	@Override
	public boolean isSdCardAvailable(Context context)
	{
		try {
			Method externalAddStorageState = Environment.class.getMethod("getExternalAddStorageState");
			logger.finest("Using LGE method to determine external sd card state");
			
			String state = (String)externalAddStorageState.invoke(null);
			// Only the exact MEDIA_MOUNTED state counts as available; a state such as
			// MEDIA_MOUNTED_READ_ONLY gives false without falling back.
			return state.equals(Environment.MEDIA_MOUNTED);
			
		} catch (IllegalArgumentException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageState", e);
			
		} catch (IllegalAccessException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageState", e);
			
		} catch (InvocationTargetException e) {
			logger.log(Level.SEVERE, "Unable to invoke LGE method getExternalAddStorageState", e);
			
		} catch (NoSuchMethodException e) {
			logger.finest("LG method getExternalAddStorageState not available");
		}
		
		logger.finest("Using Sprite method to determine external sd card state");
		return super.isSdCardAvailable(context);
	}	
}
