/*
 * LocationCache fixed to LocationFile values, used by CachedLocation for file metadata.
 */
package com.belvirix.online.location;

import com.belvirix.time.TimeSpan;

public class LocationFileCache extends LocationCache<LocationFile> {
  public LocationFileCache(int maxElements, TimeSpan expireAfter) {
    super(maxElements, expireAfter);
  }
}
