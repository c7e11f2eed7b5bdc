package com.belvirix.cachemanager;

/**
 * Creates the cache manager of one location, by the location's name.
 */
public interface ICacheManagerFactory {
	ICacheManager createCacheManager(String locationName);
}
