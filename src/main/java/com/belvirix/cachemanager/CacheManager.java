/*
 * Reconciles one location's local image cache with the server's listing, reading and removing rows
 * through a CacheManagerEntries bound to the same location name and cache folder. The constructor
 * creates the cache folder under the app's external cache directory, named after the location.
 * syncServerEntries marks matching server items as cached, appends uploads the server lacks, and
 * drops rows (and their files) the server no longer has.
 */
package com.belvirix.cachemanager;

import android.content.Context;

import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.ImageFileStrategy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class CacheManager implements ICacheManager {

	private static Logger logger = Logger.getLogger(CacheManager.class
			.getSimpleName());
	

	private final Context context;
	private File cacheLocation;

	private final CacheManagerEntries cacheManagerEntries;

	public CacheManager(IPathServer pathServer, Context context,
			String locationName) {
		this.context = context;
		cacheLocation = makeCacheFolder(pathServer, context, locationName);

		cacheManagerEntries = new CacheManagerEntries(context, locationName,
				cacheLocation);
	}

	/**
	 * Changes serverEntries in place, so the list must be modifiable. Server items are matched by
	 * display name against each cache entry's location name. If two server items share a display
	 * name, the map keeps only the last, and only that item gets cache data.
	 */
	public void syncServerEntries(List<ImageFileInfo> serverEntries,
			ImageFileStrategy imageFileStrategy) throws IOException {
		List<CacheEntry> cacheEntries = cacheManagerEntries
				.getEntries(imageFileStrategy);
		logger.fine("Syncing cache " + cacheEntries.size()
				+ " entries with " + serverEntries.size() + " server entries");

		HashMap<String, ImageFileInfo> serverLocationIdEntries = new HashMap<String, ImageFileInfo>();
		for (ImageFileInfo imageFileInfo : serverEntries) {
			logger.finest("Server entry " + imageFileInfo);
			serverLocationIdEntries.put(imageFileInfo.getDisplayName(), imageFileInfo);
		}

		for (CacheEntry cacheEntry : cacheEntries) {
			// A row only counts as cached if a file whose base name is the row id exists in the
			// cache folder; otherwise the else branch removes the row.
			boolean localFileExists = imageFileStrategy.existsFromBaseName(
					cacheEntry.getLocalDir(), String.valueOf(cacheEntry.getId()));
			
			if (localFileExists) {
				logger.finest("Checking cache entry " + cacheEntry);
				
				if (serverLocationIdEntries.containsKey(cacheEntry
						.getLocationName())) {
					// File exists in both the cache and server
					ImageFileInfo serverEntry = serverLocationIdEntries
							.get(cacheEntry.getLocationName());
					serverEntry.setIsCached(true);
					serverEntry.setLocalDir(cacheEntry.getLocalDir());
					serverEntry.setBaseName(String.valueOf(cacheEntry.getId()));

					// ensure the local name matches the file system
					imageFileStrategy.buildLocalPartsFromBaseName(serverEntry);
					
					serverEntry.setCacheData(cacheEntry);
					// Only a Complete row marks the item remote; an Uploading, Failed or Cancelled
					// row leaves it not remote.
					serverEntry.setIsRemote(cacheEntry.getStatus() == CacheStatus.Complete);
				} else {
					boolean cancelled = false;
					// A row the server lacks is kept and listed only while Uploading. A Complete,
					// Failed or Cancelled row the server lacks loses both its database row and its
					// files.
					if (cacheEntry.getStatus() == CacheStatus.Uploading && !cancelled) {
						// Add entry that is being uploaded but isn't in the
						// server yet
						logger.fine("Adding uploading entry " + cacheEntry);
						ImageFileInfo imageFileInfo = ImageFileInfo.createNew(cacheEntry.getLocationName());
						
						imageFileInfo.setBaseName(String.valueOf(cacheEntry.getId()));
						imageFileInfo.setIsCached(true);
						imageFileInfo.setLocalDir(cacheEntry.getLocalDir());
						
						imageFileStrategy.buildLocalPartsFromBaseName(imageFileInfo);

						imageFileInfo.setCacheData(cacheEntry);
						imageFileInfo.setIsRemote(true);
						imageFileInfo.setIsUploading(true);
						imageFileInfo.setScheduled(false);
						
						// Appended to the caller's list only, not to the lookup map, so later
						// cache entries cannot match it.
						serverEntries.add(imageFileInfo);
					} else {
						// the server does not have the file remove it from the
						// cache
						logger.info("Not on server removing cache entry "
								+ cacheEntry);
						cacheManagerEntries.remove(cacheEntry.getId(),
								imageFileStrategy);
						cacheEntry.delete();
					}
				}
			} else {
				// The file in the cache is missing, remove it
				logger.fine("Remove cache entry " + cacheEntry.getLocationName()
						+ " as local file is missing");
				
				if (serverLocationIdEntries.containsKey(cacheEntry.getLocationName())) {	
					// File was deleted from the cache, but the server has it
					ImageFileInfo serverEntry = serverLocationIdEntries
							.get(cacheEntry.getLocationName());
					serverEntry.setIsCached(false);
				}
				
				// Only the row is removed here, since its file is already gone. A server item with
				// the same name was just marked not cached.
				cacheManagerEntries.remove(cacheEntry.getId(),
						imageFileStrategy);
			}
		}
	}

	public void clear() {
		logger.info("Clearing cache");

		// Clearing the cache is deliberately disabled.
		throw new IllegalStateException("Clearing cache!!!!!");
	}

	public CacheEntry insertEntry(ImageFileInfo imageFileInfo) {
		return cacheManagerEntries.insert(imageFileInfo);
	}
	
	/**
	 * The row is deleted before the files, so if file deletion throws, the row is already gone.
	 */
	public void deleteEntry(CacheEntry cacheEntry, ImageFileStrategy imageFileStrategy) throws IOException {
		cacheManagerEntries.remove(cacheEntry.getId(), imageFileStrategy);
		cacheEntry.delete();
	}
	
	/**
	 * Static so CacheManagerReceiver can build the same folder without a CacheManager. mkdirs also
	 * creates any missing parent folders.
	 */
	public static File makeCacheFolder(IPathServer pathServer, Context context, String locationName) {
		File cacheLocation = new File(context.getExternalCacheDir(), locationName);

		if (!cacheLocation.exists())
			cacheLocation.mkdirs();
		
		return cacheLocation;
	}

}
