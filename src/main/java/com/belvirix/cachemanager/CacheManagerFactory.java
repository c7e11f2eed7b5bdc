/*
 * Builds a CacheManager for a location name, taking the path server and context from Guice
 * providers.
 */
package com.belvirix.cachemanager;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.belvirix.android.io.IPathServer;

public class CacheManagerFactory implements ICacheManagerFactory {

	private final Provider<IPathServer> pathServerProvider;
	private final Provider<Context> contextProvider;

	@Inject
	public CacheManagerFactory(Provider<IPathServer> pathServerProvider,
			Provider<Context> contextProvider) {

		this.pathServerProvider = pathServerProvider;
		this.contextProvider = contextProvider;

	}

	/**
	 * Each call builds a new manager, including a folder check and a new database helper; managers
	 * are not reused per location name.
	 */
	public ICacheManager createCacheManager(String locationName) {
		return new CacheManager(pathServerProvider.get(),
				contextProvider.get(), locationName);
	}
}
