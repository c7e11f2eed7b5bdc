/*
 * Key-value store that keeps two limits together: LruCache caps the number of entries, and each
 * entry carries its own expiry time, fixed when it is stored. get treats an expired entry as
 * missing and removes it.
 */
package com.belvirix.online.location;

import com.belvirix.online.utils.LruCache;
import com.belvirix.time.TimeSpan;

public class LocationCache<T> {

  private LruCache<String, Entry<T>> cache;

  private final TimeSpan expireAfter;

  public LocationCache(int maxElements, TimeSpan expireAfter) {
    this.expireAfter = expireAfter;
    cache = new LruCache<String, Entry<T>>(maxElements);
  }

  public T put(String id, T t) {

    Entry<T> entry = new Entry<T>();
    // Storing the same id again replaces the entry and restarts its expiry clock.
    entry.expires = System.currentTimeMillis() + expireAfter.toMilliseconds();
    entry.value = t;

    cache.put(id, entry);

    return t;
  }

  public T get(String id) {
    T t = null;

    Entry<T> entry = cache.get(id);
    if (entry != null) {
      if (entry.isExpired()) {
        // Expired entries are dropped only when read, so until then they still count toward the
        // LRU size limit.
        cache.remove(id);
      } else {
        t = entry.value;
      }
    }

    return t;
  }

  public void remove(String id) {
    cache.remove(id);
  }

  public static class Entry<T> {
    long expires;
    T value;

    public boolean isExpired() {
      // The comparison is strict, so an entry still counts as valid in the exact millisecond equal
      // to expires.
      return expires < System.currentTimeMillis();
    }
  }

}
