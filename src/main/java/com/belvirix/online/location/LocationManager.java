package com.belvirix.online.location;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Indexes the injected set of locations by tag when constructed, and answers lookups by tag.
 */
public class LocationManager {

  private final Set<Location> locations;

  private final Map<String, Location> locationsByTag;

  @Inject
  public LocationManager(Set<Location> locations) {

    this.locations = locations;

    // Maps.uniqueIndex throws if two locations return the same tag or any tag is null, so
    // construction fails instead of one location being silently dropped.
    this.locationsByTag = Maps.uniqueIndex(this.locations,
        new Function<Location, String>() {
          @Override
          public String apply(Location location) {
            return location.getTag();
          }
        }
    );
  }

  /**
   * Returns a fresh copy each call, so callers can change the list without affecting the injected
   * set.
   */
  public List<Location> getLocations() {
    return Lists.newArrayList(locations);
  }

  public Location getLocationsByTag(String tag) {
    // An unknown tag gives null. A plain get would return the same result.
    return (!locationsByTag.containsKey(tag))
        ? null
        : locationsByTag.get(tag);
  }

}
