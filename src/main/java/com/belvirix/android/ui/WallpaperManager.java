/*
 * Gets, sets and inspects the wallpaper. It prefers android.app.WallpaperManager, reached by
 * reflection, when that class and its getInstance(Context) method exist, and otherwise falls back
 * to the Context's own wallpaper methods. The lookup runs once in the static initializer, and its
 * shared result decides the path every call takes. The reflective path looks up its target method
 * on each call and wraps reflection failures in unchecked exceptions, except that an IOException
 * from setStream passes through.
 */
package com.belvirix.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WallpaperManager {
	private static Logger logger = Logger.getLogger(WallpaperManager.class.getName());
	
	/**
	 * Null means the reflective path is unavailable; each public method checks it before choosing
	 * a path.
	 */
	private static Class<?> managerClass;
	/**
	 * A static method, so it is invoked with a null receiver and the Context as its only argument.
	 */
	private static Method methodGetInstance;
	
	static {
		initCompatibility();
	}
	
	private static void initCompatibility (){
		try {
			managerClass = Class.forName("android.app.WallpaperManager");

			methodGetInstance = managerClass.getMethod("getInstance", Context.class);
			logger.fine("WallpaperManager using API Level 5");
		} catch (ClassNotFoundException e) {				
			logger.fine("WallpaperManager using API Level 3");
			// Every lookup failure clears managerClass, so the fallback path runs and
			// methodGetInstance is never used.
			managerClass = null;
		} catch (SecurityException e) {
			managerClass = null;
		} catch (NoSuchMethodException e) {
			managerClass = null;
		} 
	}
	
	public Drawable getWallpaper(Context context){	
		return (managerClass != null)?getWallpaper2(context):context.getWallpaper();
	}
	
	public Boolean isLiveWallpaperSet(Context context){
		// Without the reflected class this always reports false.
		Boolean isLiveWallpaperSet = false;
		
		if(managerClass != null){
			Object wallpaperManager = null;
			Object wallpaperInfo = null;
			try {
				wallpaperManager = methodGetInstance.invoke(null, context);
				Method getWallpaperInfoMethod = managerClass.getMethod("getWallpaperInfo", (Class<?>[])null);
				// A non-null info object is taken to mean a live wallpaper is set.
				wallpaperInfo = getWallpaperInfoMethod.invoke(wallpaperManager, (Object[]) null);
			} catch (Exception ex) {
				// Any failure is logged and treated as no live wallpaper rather than thrown.
				logger.log(Level.WARNING, "Error occur while invoking getWallpaperInfo", ex);
				wallpaperInfo = null;
			} 
			isLiveWallpaperSet = wallpaperInfo != null;		
		}
		
		return isLiveWallpaperSet;
	}
	
	public void setWallpaper(Context context, InputStream data) throws IOException {
		if(managerClass != null) {
			setStream(context, data);
		} else {
			context.setWallpaper(data);
		}
	}
	
	private Drawable getWallpaper2(Context context) {
		Object wallpaperManager = null;
		Object drawable = null;
		try {
			wallpaperManager = methodGetInstance.invoke(null, context);
			Method getWallpaperMethod = managerClass.getMethod("getDrawable", (Class<?>[])null);
			drawable = getWallpaperMethod.invoke(wallpaperManager, (Object[]) null);
		} catch (InvocationTargetException e) {
			// Invocation and access failures become RuntimeException; a missing getDrawable
			// becomes IllegalStateException, because the class was found but lacks the method.
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		
		// The cast relies on getDrawable returning a Drawable or null.
		return (Drawable)drawable;
	}
	
	private void setStream(Context context, InputStream data) throws IOException {
		Object wallpaperManager = null;
		try {
			wallpaperManager = methodGetInstance.invoke(null, context);
			Method setStreamMethod = managerClass.getMethod("setStream", InputStream.class);
			setStreamMethod.invoke(wallpaperManager, data);
		} catch (InvocationTargetException e) {
			// An IOException thrown by the real setStream is unwrapped and rethrown, so callers
			// see the same checked exception as on the fallback path; other causes are wrapped.
			Throwable cause = e.getCause();
			if(cause instanceof IOException) {
				throw (IOException)cause;
			}
			
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}
}
