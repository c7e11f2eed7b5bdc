/*
 * Base for locations that put two caches in front of subclass lookups: a whole file list kept for
 * 30 seconds, and per-id file metadata kept in a least-recently-used cache of 10 entries that each
 * expire 60 seconds after being stored. getFiles and getFileById serve from these caches and call
 * the cacheMiss methods only when nothing usable is cached. deleteFile clears both caches before
 * calling deleteFromLocation. Every public file operation first requires isEnabled() to be true,
 * and Preconditions.checkArgument throws IllegalArgumentException otherwise.
 */
package com.belvirix.online.location;

import com.google.common.base.Preconditions;
import com.belvirix.time.TimeSpan;
import com.belvirix.util.CachedValue;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public abstract class CachedLocation implements Location {

  private static final Logger logger = Logger.getLogger(CachedLocation.class.getName());

  private static final int FILE_METADATA_MAX_ENTRIES = 10;

  private static final TimeSpan FILE_LIST_CACHE_EXPIRES
      = TimeSpan.fromSeconds(30);

  /**
   * Stays null until the first getFiles call, and is replaced as a whole rather than updated when
   * it expires.
   */
  private CachedValue<List<LocationFile>> cachedFileList;

  private static final TimeSpan FILE_METADATA_CACHE_EXPIRES
      = TimeSpan.fromSeconds(60);

  /**
   * Shared by getFileById and deleteFile, and keyed by the same id string both use.
   */
  private LocationFileCache cachedFileMetdata;

  private final String displayName;

  private final String tagName;

  protected CachedLocation(String displayName, String tagName) {
    this.displayName = displayName;
    this.tagName = tagName;

    cachedFileMetdata = new LocationFileCache(
        FILE_METADATA_MAX_ENTRIES, FILE_METADATA_CACHE_EXPIRES);
  }

  @Override
  public String getDisplayName() {
    return this.displayName;
  }

  @Override
  public String getTag() {
    return this.tagName;
  }

  @Override
  public List<LocationFile> getFiles() throws IOException {

    Preconditions.checkArgument(isEnabled());

    // Any expired list is refetched in full. For example, a call 31 seconds after the last fetch
    // goes to cacheMissGetFiles, while one 10 seconds after is served from memory.
    if (cachedFileList == null || cachedFileList.isExpired()) {
      cachedFileList = CachedValue.newValue(cacheMissGetFiles(),
          FILE_LIST_CACHE_EXPIRES);
    } else {
      logger.fine("Returning location files from cache");
    }

    return cachedFileList.get();
  }

  @Override
  public LocationFile getFileById(String id) throws IOException {

    Preconditions.checkArgument(isEnabled());

    // A null here means the id was never fetched, was evicted, or has expired. put returns the
    // value it stores, so the fresh result is cached and returned in one step.
    LocationFile locationFile = cachedFileMetdata.get(id);
    if (locationFile == null) {
      locationFile = cachedFileMetdata.put(id, cacheMissGetFileById(id));
    }

    return locationFile;
  }

  @Override
  public void deleteFile(String id) throws IOException {

    Preconditions.checkArgument(isEnabled());

    // Both caches are cleared before the backend delete, so if deleteFromLocation throws, later
    // reads still fetch fresh data.
    cachedFileMetdata.remove(id);
    // The file list is only cached once getFiles() has been called
    if (cachedFileList != null) {
      cachedFileList.invalidate();
    }

    deleteFromLocation(id);
  }

  protected abstract LocationFile cacheMissGetFileById(String id)
      throws IOException;

  protected abstract List<LocationFile> cacheMissGetFiles()
      throws IOException;

  protected abstract void deleteFromLocation(String id)
      throws IOException;

}
