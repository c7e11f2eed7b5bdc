/*
 * Holds one static IContainerLoaderContext and hands out its container loader and Guice injector.
 * setContainerLoaderContext must run first, or every getter throws IllegalStateException. isLoaded
 * and getInjector both go through getContainerLoader, so they share that check.
 */
package com.belvirix.backup.app;

import com.google.inject.Injector;
import com.belvirix.guice.IContainerLoader;

public class GuiceContainer {
	private static IContainerLoaderContext loaderContext = null;
	
	public static boolean isLoaded() {
		return getContainerLoader().isLoaded();
	}
	
	public static IContainerLoader getContainerLoader() {
		if (loaderContext == null)
            throw new IllegalStateException("GuiceContainer has not been initialised");
		
		return loaderContext.getContainerLoader();
	}

    public static Injector getInjector() {
        return getContainerLoader().getInjector();
    }
	
	public static void setContainerLoaderContext(IContainerLoaderContext context) {
		loaderContext = context;
	}
}
