/*
 * Defines the operations on one location's cache: sync a server listing, insert an entry for a new
 * upload, delete an entry, and clear.
 */
package com.belvirix.cachemanager;

import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.ImageFileStrategy;

import java.io.IOException;
import java.util.List;

public interface ICacheManager {
	public void syncServerEntries(List<ImageFileInfo> serverEntries,
			ImageFileStrategy imageFileStrategy) throws IOException;

	/**
	 * CacheManager's implementation always throws IllegalStateException.
	 */
	public void clear();

	public CacheEntry insertEntry(ImageFileInfo imageFileInfo);

	public void deleteEntry(CacheEntry cacheEntry,
			ImageFileStrategy imageFileStrategy) throws IOException;
}
